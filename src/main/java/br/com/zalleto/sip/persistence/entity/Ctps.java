/*
 * Groups the work-card number and state on the worker's row. The state is stored by enum name in a
 * two-character column, so renaming a UF constant stops old rows from reading back.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** Work card (CTPS) of a worker. */
@Embeddable
@Getter
@Setter
@NoArgsConstructor
public class Ctps implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "CTPS_NUMERO")
    private String numero;

    @Enumerated(EnumType.STRING)
    @Column(name = "UFCTPS", length = 2)
    private UF uf;
}
