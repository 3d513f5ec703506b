/*
 * Maps one changed field of a registration-change request to a JPA entity, holding the column
 * name, the label, the form id and the old and new values. Several transient fields are carried in
 * memory but never stored.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A field of a registration-change request: current value and the value asked for; the form attributes are not stored. */
@Entity
@Table(name = "SOLICITACAO_ALT_CAD_REG")
@Getter
@Setter
public class SolicitacaoAlteracaoCadastralRegistro implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    /**
     * Read-only back reference; the parent's registrosList writes SOLICITACAO.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "SOLICITACAO", insertable = false, updatable = false)
    private SolicitacaoAlteracaoCadastral solicitacao;

    @Column(name = "COLUNA", length = 60)
    private String coluna;

    @Column(name = "LABEL")
    private String label;

    /**
     * Primitive int, so an unset form id is saved as 0.
     */
    @Column(name = "FORMULARIO")
    private int formularioId;

    /**
     * Both values are kept as text of at most 500 characters, whatever their original type.
     */
    @Column(name = "VALOR_ATUAL", length = 500)
    private String valorAtual;

    @Column(name = "VALOR_NOVO", length = 500)
    private String valorNovo;

    /**
     * This and the fields below are transient, so after a reload they are null or 0.
     */
    @Transient
    private Object objetoValor;

    @Transient
    private br.com.zalleto.filter.model.FilterInputType inputType;

    @Transient
    private int inputSize;

    @Transient
    private List<?> values;

    @Transient
    private String valueLabel;

    @Transient
    private String valueID;
}
