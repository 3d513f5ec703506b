/*
 * Embeds the 13th-salary advance percentage into Entidade as a nullable Double, so an unset column
 * stays null instead of zero.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import lombok.Getter;
import lombok.Setter;

/** 13th-salary settings of an entity. */
@Embeddable
@Getter
@Setter
public class EntidadeSalario13 implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "PORC_ADTO13")
    private Double porcentagemAdiantamento;
}
