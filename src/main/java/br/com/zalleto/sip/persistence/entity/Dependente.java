/*
 * Maps a dependant row under a key of entity, worker register and item, with the worker read
 * through the same columns. Flags are kept as one-character yes/no columns through
 * SimNaoConverter, and enums are stored by name.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A worker's dependant. */
@Entity
@Table(name = "DEPENDENTES")
@Getter
@Setter
public class Dependente implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The key is created non-null, so a new dependant can have its key parts set straight away;
     * otherwise getDependentesPK() would return null.
     */
    @EmbeddedId
    private DependentePK dependentesPK = new DependentePK();

    @Column(name = "NOME")
    private String nome;

    @Temporal(TemporalType.DATE)
    @Column(name = "DTNASCIMENTO")
    private Date dataNascimento;

    @Column(name = "PARENTESCO", length = 2)
    private String parentesco;

    @Enumerated(EnumType.STRING)
    @Column(name = "SEXO", length = 1)
    private Sexo sexo;

    @Column(name = "LOCAL_NASCIMENTO")
    private String localNascimento;

    @Enumerated(EnumType.STRING)
    @Column(name = "LOCALNASCUF", length = 2)
    private UF localNacimentoUf;

    /** Counts as a dependant for income tax. */
    @Convert(converter = SimNaoConverter.class)
    @Column(name = "IRRF", length = 1)
    private Boolean irrf;

    @Convert(converter = SimNaoConverter.class)
    @Column(name = "DEFICIENTE", length = 1)
    private Boolean deficiente;

    @Column(name = "CPF", length = 11)
    private String cpf;

    @Column(name = "RG")
    private String rg;

    @Column(name = "RG_ORGAO_UF")
    private String orgaoExpedidorUf;

    @Column(name = "ESTADOCIVIL", length = 1)
    private Character estadoCivil;

    @Embedded
    private Endereco endereco;

    /**
     * Reuses the mobile-phone embeddable but stores its numeroOriginal in the TELEFONE column.
     */
    @Embedded
    @AttributeOverride(name = "numeroOriginal", column = @Column(name = "TELEFONE"))
    private TelefoneCelular telefone;

    @Column(name = "EMAIL")
    private String email;

    @Convert(converter = SimNaoConverter.class)
    @Column(name = "UNIVERSITARIO", length = 1)
    private Boolean universitario;

    @Convert(converter = SimNaoConverter.class)
    @Column(name = "SALARIO_FAMILIA", length = 1)
    private Boolean salarioFamilia;

    /**
     * Age is held as its own column next to the birth date, and nothing in this class recomputes
     * it from dataNascimento.
     */
    @Column(name = "IDADE")
    private Short idade;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        // The worker relation is read-only because the key already writes EMPRESA and REGISTRO. To
        // move a dependant to another worker, change the key fields, not this relation.
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO", insertable = false, updatable = false)})
    private Trabalhador trabalhador;
}
