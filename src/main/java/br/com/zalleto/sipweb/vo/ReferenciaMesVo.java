/*
 * Mutable, serializable holder of one month: month and year as text, plus the first and last day
 * that bound it.
 */
package br.com.zalleto.sipweb.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A month with closed payslips. */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ReferenciaMesVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mes;
    private String ano;
    private Date primeiroDia;
    private Date ultimoDia;
}
