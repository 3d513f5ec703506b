/*
 * Embeds into Entidade the pension columns of the entity's row.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Embeddable;
import lombok.Getter;
import lombok.Setter;

/** Pension settings of an entity. */
@Embeddable
@Getter
@Setter
public class EntidadePrevidencia implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * SimNaoConverter turns the one-character column into this Boolean instead of storing it as a
     * number.
     */
    @Convert(converter = SimNaoConverter.class)
    @Column(name = "PATRONAL_SEPARADO", length = 1)
    private Boolean patronalSeparado;
}
