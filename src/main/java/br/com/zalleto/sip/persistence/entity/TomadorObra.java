/*
 * Maps a TOMADOR_OBRA row with an assigned integer key, an identifier and a name. The embedded
 * address keeps its columns in the same row, and the responsible Autonomo is reached through the
 * RESPONSAVEL column.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A firm that serves an entity (accounting, legal advice), with its responsible professional. */
@Entity
@Table(name = "TOMADOR_OBRA")
@Getter
@Setter
public class TomadorObra implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    @Column(name = "IDENTIFICADOR")
    private String identificador;

    @Column(name = "NOME")
    private String nome;

    @Embedded
    private Endereco endereco;

    /**
     * Lazy, so the Autonomo is read on first access, which needs an open persistence context.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "RESPONSAVEL")
    private Autonomo responsavel;
}
