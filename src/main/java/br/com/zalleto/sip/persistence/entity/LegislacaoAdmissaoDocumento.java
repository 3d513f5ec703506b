/*
 * Embeds the legislation number of an admission into the entity that owns it, adding the
 * LEGADM_NUMERO column to that entity's table.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** The law or decree of a worker's admission. */
@Embeddable
@Getter
@Setter
@NoArgsConstructor
public class LegislacaoAdmissaoDocumento implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "LEGADM_NUMERO")
    private String legadmNumero;
}
