/*
 * JPA entity for one evaluation. It links two workers through separate composite join columns,
 * records the evaluation date and refers lazily to its questionnaire. The code is assigned by the
 * caller, since no generator is mapped.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** An evaluation of a worker (trabalhador1) by an evaluator (trabalhador) on a questionnaire (table AVALIACAO). */
@Entity
@Table(name = "AVALIACAO")
@Getter
@Setter
public class Avaliacao implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "CODIGO")
    private Integer codigo;

    /**
     * Only the date is stored; any time of day is dropped.
     */
    @Temporal(TemporalType.DATE)
    @Column(name = "DATA_AVALIACAO")
    private Date dataAvaliacao;

    /** The evaluator. */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA_AVALIADOR", referencedColumnName = "EMPRESA"),
        @JoinColumn(name = "REGISTRO_AVALIADOR", referencedColumnName = "REGISTRO")})
    private Trabalhador trabalhador;

    /** The evaluated worker. */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA_AVALIADO", referencedColumnName = "EMPRESA"),
        @JoinColumn(name = "REGISTRO_AVALIADO", referencedColumnName = "REGISTRO")})
    private Trabalhador trabalhador1;

    /**
     * Lazy, so the questionnaire is fetched only when first read within a persistence context.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "QUESTIONARIO")
    private AvaliacaoQuestionario avaliacaoQuestionario;
}
