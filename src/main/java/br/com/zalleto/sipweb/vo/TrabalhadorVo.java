/*
 * Mutable, serializable worker of the financial-record feed: name, matricula, contract, registro
 * and the payslip attached to him.
 */
package br.com.zalleto.sipweb.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A worker of the financial-record feed, with the payslip found for him. */
@Getter
@Setter
@NoArgsConstructor
public class TrabalhadorVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String nome;
    private Integer matricula;
    private Short contrato;
    private String registro;
    private HoleriteVo holeriteVo;

    /**
     * holeriteVo starts out null here and is filled only through its setter.
     */
    public TrabalhadorVo(String nome, Integer matricula, Short contrato, String registro) {
        this.nome = nome;
        this.matricula = matricula;
        this.contrato = contrato;
        this.registro = registro;
    }
}
