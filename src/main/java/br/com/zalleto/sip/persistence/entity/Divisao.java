/*
 * Maps a division of an entity, keyed by entity and code, with its entity, responsible worker and
 * TCM-GO codes read lazily. Every relation reuses EMPRESA from the key, so all of them are
 * read-only and the key alone decides which entity the division belongs to.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import lombok.Getter;
import lombok.Setter;

/** Row of DIVISAO (per entity). */
@Entity
@Table(name = "DIVISAO")
@Getter
@Setter
public class Divisao implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private DivisaoPK divisaoPK;

    @Column(name = "NOME")
    private String nome;

    @Column(name = "IDENTIFICADOR")
    private String identificador;

    @Column(name = "DTEXTINCAO")
    @Temporal(TemporalType.DATE)
    private Date dataExtincao;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "EMPRESA", insertable = false, updatable = false)
    private Entidade entidade;

    /** The worker in charge, who receives the requests of its workers. */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        // This relation is read-only, so assigning a Trabalhador here leaves RESPONSAVEL unchanged
        // on save.
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "RESPONSAVEL", referencedColumnName = "REGISTRO", insertable = false, updatable = false)})
    private Trabalhador responsavel;

    @javax.persistence.OneToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        // Joins on the same two columns as the key, so this is the DIVISAO_TCMGO row that shares
        // the division's key, or null when there is none.
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "CODIGO", referencedColumnName = "CODIGO", insertable = false, updatable = false)})
    private DivisaoTcmgo tcmgo;
}
