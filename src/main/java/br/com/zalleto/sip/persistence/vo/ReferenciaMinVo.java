/*
 * Holds a reference's code, entity code, year, month code and two date ranges: the reference's
 * first and last day, and the attendance period's first and last day. The all-arguments
 * constructor takes them in declaration order.
 */
package br.com.zalleto.sip.persistence.vo;

import java.io.Serializable;
import java.util.Date;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** Key fields and periods of a reference. */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ReferenciaMinVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer codigo;
    /** Entity code. */
    private String entidade;
    private String ano;
    private String mesCodigo;
    private Date primeiroDia;
    private Date ultimoDia;
    private Date primeiroDiaFrequencia;
    private Date ultimoDiaFrequencia;
}
