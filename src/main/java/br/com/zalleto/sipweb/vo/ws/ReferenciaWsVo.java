/*
 * Mutable, serializable reference of the financial-record feed: code, year, month, type and
 * payment date, plus the workers paid in it.
 */
package br.com.zalleto.sipweb.vo.ws;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A reference of the financial-record feed with its workers. */
@Getter
@Setter
@NoArgsConstructor
public class ReferenciaWsVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer codigo;
    private String ano;
    private String mes;
    private String tipo;
    private Date dataPagamento;
    private List<br.com.zalleto.sipweb.vo.TrabalhadorVo> trabalhadoresList;

    /**
     * Leaves trabalhadoresList null; it is filled afterwards through the setter.
     */
    public ReferenciaWsVo(Integer codigo, String ano, String mes, String tipo, Date dataPagamento) {
        this.codigo = codigo;
        this.ano = ano;
        this.mes = mes;
        this.tipo = tipo;
        this.dataPagamento = dataPagamento;
    }
}
