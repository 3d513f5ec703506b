/*
 * Composite key of a payroll month, year as four characters and month as two; equality compares
 * the strings, so "2" and "02" are different months here.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** Key of a payroll month: year and two-digit month. */
@Embeddable
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode
public class MesPK implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "ANO", length = 4)
    private String ano;

    @Column(name = "MES", length = 2)
    private String mes;
}
