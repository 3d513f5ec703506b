/*
 * Groups the voter-registration columns (number, zone, section, state) into an embeddable whose
 * columns sit in the owning entity's own row.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** Voter registration of a worker. */
@Embeddable
@Getter
@Setter
@NoArgsConstructor
public class TituloEleitoral implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "TITULO_ELEITOR")
    private String numero;

    @Column(name = "TITULO_ZONA")
    private String zona;

    @Column(name = "TITULO_SECAO")
    private String secao;

    /**
     * The state is stored by constant name, so renaming a UF constant stops existing rows from
     * being read.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "UFELEITOR", length = 2)
    private UF uf;
}
