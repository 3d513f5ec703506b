/*
 * Holds a cargo's TCE-MG settings under the cargo's own key: a send flag converted by
 * SimNaoConverter and a requisite stored by constant name.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A cargo's TCE-MG settings (table CARGO_TCEMG). */
@Entity
@Table(name = "CARGO_TCEMG")
@Getter
@Setter
public class CargoTceMg implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private CargoPK cargoPK;

    @Convert(converter = SimNaoConverter.class)
    @Column(name = "ENVIAR_TCE", length = 1)
    private Boolean enviarTce;

    @Enumerated(EnumType.STRING)
    @Column(name = "REQUISITO")
    private br.gov.mg.tce.persistence.entity.RequisitoCargoTceMg requisito;
}
