/*
 * Maps a subdivision row, keyed by company plus code, to a JPA entity with a name and a lazily
 * loaded manager.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import lombok.Getter;
import lombok.Setter;

/** Row of SUBDIVISAO (per entity). */
@Entity
@Table(name = "SUBDIVISAO")
@Getter
@Setter
public class Subdivisao implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Embedded key holding EMPRESA and CODIGO; see SubdivisaoPK.
     */
    @EmbeddedId
    private SubdivisaoPK subdivisaoPK;

    @Column(name = "NOME")
    private String nome;

    /** The worker in charge, who receives the requests of its workers. */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        // Read-only, since EMPRESA belongs to the key. Setting responsavel changes nothing in the
        // row, and the manager is always looked up in the subdivision's own company.
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "RESPONSAVEL", referencedColumnName = "REGISTRO", insertable = false, updatable = false)})
    private Trabalhador responsavel;
}
