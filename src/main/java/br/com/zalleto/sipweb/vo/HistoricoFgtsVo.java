/*
 * Serializable holder of one month (as text) with its base and value as Doubles, with Lombok
 * accessors and constructors in field order.
 */
package br.com.zalleto.sipweb.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** One month of the FGTS history: base and deposit. */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class HistoricoFgtsVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mes;
    private Double base;
    private Double valor;
}
