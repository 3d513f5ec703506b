/*
 * JPA entity for a performance evaluation. It ties a form, the evaluated worker and the evaluator,
 * with both workers joined by their company and registro columns. It keeps the evaluation date and
 * the registration timestamp, and saves new answers along with it.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A performance evaluation of a worker by an evaluator (table AVA_DES). */
@Entity
@Table(name = "AVA_DES")
@Getter
@Setter
public class AvaliacaoDesempenho implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 0 until saved; then drawn from GEN_AVA_DES. */
    @Id
    @Column(name = "ID")
    private int id;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ID_FORM")
    private AvaliacaoDesempenhoFormulario formulario;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA_AVALIADO", referencedColumnName = "EMPRESA"),
        @JoinColumn(name = "REGISTRO_AVALIADO", referencedColumnName = "REGISTRO")})
    private Trabalhador avaliado;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA_AVALIADOR", referencedColumnName = "EMPRESA"),
        @JoinColumn(name = "REGISTRO_AVALIADOR", referencedColumnName = "REGISTRO")})
    private Trabalhador avaliador;

    @Temporal(TemporalType.DATE)
    @Column(name = "DATA_AVALIACAO")
    private Date dataAvaliacao;

    /**
     * Unlike dataAvaliacao, this keeps the time of day as well.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DATA_CADASTRO")
    private Date dataCadastro;

    /**
     * Each answer's avaliacaoDesempenho field owns the foreign key, so an answer must point back
     * to this evaluation to be linked. Only persist cascades; merge and remove do not reach the
     * answers.
     */
    @OneToMany(mappedBy = "avaliacaoDesempenho", cascade = CascadeType.PERSIST)
    private List<AvaliacaoDesempenhoResposta> respostas;
}
