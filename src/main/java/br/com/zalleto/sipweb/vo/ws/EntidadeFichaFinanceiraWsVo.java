/*
 * Mutable, serializable entity of the financial-record feed, carrying its list of references.
 */
package br.com.zalleto.sipweb.vo.ws;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** The entity of the financial-record feed, with its references. */
@Getter
@Setter
@NoArgsConstructor
public class EntidadeFichaFinanceiraWsVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String codigo;
    private String identificador;
    private String nome;
    private List<ReferenciaWsVo> referencias;

    /**
     * Leaves referencias null; it is filled afterwards through the setter.
     */
    public EntidadeFichaFinanceiraWsVo(String codigo, String identificador, String nome) {
        this.codigo = codigo;
        this.identificador = identificador;
        this.nome = nome;
    }
}
