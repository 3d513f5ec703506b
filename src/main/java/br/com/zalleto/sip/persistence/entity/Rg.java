/*
 * Embeddable holding the identity card number, issuing body, state and issue date, plus the
 * parents' names, all stored in the columns of the owning row.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** Identity card of a worker. */
@Embeddable
@Getter
@Setter
public class Rg implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "RG")
    private String numero;

    @Column(name = "RG_ORGAO")
    private String orgaoEmissor;

    /**
     * Stored as the two-character UF constant name, so renaming a constant leaves existing rows
     * unreadable.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "UFRG", length = 2)
    private UF uf;

    @Temporal(TemporalType.DATE)
    @Column(name = "RG_EMISSAO")
    private Date dataEmissao;

    @Column(name = "NOME_MAE")
    private String nomeMae;

    @Column(name = "NOME_PAI")
    private String nomePai;
}
