/*
 * Holds one reference period, set only through the constructor: a code, month and year as text,
 * the first and last attendance dates and a closed flag. Lombok generates the getters, and there
 * are no setters.
 */
package br.com.zalleto.sipweb.vo;

import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
public class ReferenciaManutencaoBatidasVo {

    private Integer codigo;
    private String mes;
    private String ano;
    private Date primeiroDiaFrequencia;
    private Date ultimoDiaFrequencia;
    private Boolean encerrada;

    public ReferenciaManutencaoBatidasVo(Integer codigo, String mes, String ano, Date primeiroDiaFrequencia,  
            Date ultimoDiaFrequencia, Boolean encerrada) {
        this.codigo = codigo;
        this.mes = mes;
        this.ano = ano;
        this.primeiroDiaFrequencia = primeiroDiaFrequencia;
        this.ultimoDiaFrequencia = ultimoDiaFrequencia;
        this.encerrada = encerrada;
    }
    
}
