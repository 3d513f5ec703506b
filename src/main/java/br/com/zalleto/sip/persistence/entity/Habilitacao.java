/*
 * Embeddable driving-licence fields stored in the owning entity's table as CNH_ columns. uf is
 * saved by constant name (EnumType.STRING), so renaming a UF constant stops stored rows from being
 * read.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** Driving licence of a worker. */
@Embeddable
@Getter
@Setter
@NoArgsConstructor
public class Habilitacao implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "CNH_NUMERO")
    private String numero;

    @Column(name = "CNH_CATEGORIA", length = 3)
    private String categoria;

    @Enumerated(EnumType.STRING)
    @Column(name = "CNH_UF", length = 2)
    private UF uf;
}
