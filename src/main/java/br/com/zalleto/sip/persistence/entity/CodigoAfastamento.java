/*
 * Maps an entity's leave code, keyed by SefipReduzidoPK, with its name, a TCE-MG leave kind and a
 * TCMGO situation.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** An entity's leave code (table SEFIP_REDUZIDO). */
@Entity
@Table(name = "SEFIP_REDUZIDO")
@Getter
@Setter
public class CodigoAfastamento implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private SefipReduzidoPK sefipReduzidoPK;

    @Column(name = "NOME")
    private String nome;

    /** Leave kind code of the TCE-MG AFAST file. */
    @Column(name = "TIPO_AFASTAMENTO_TCEMG", length = 2)
    private String tipoAfastamentoTceMg;

    /**
     * Lazy link through SITUACAO_TCMGO; it is null when that column is empty.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "SITUACAO_TCMGO")
    private SituacaoAfastamentoTcmgo situacaoTcmgo;
}
