/*
 * Maps EVENTOS: one payroll event per entity and code. NATUREZA and CLASSIFICACAO are each mapped
 * twice, as the writable fields natureza and classificacao and as read-only converted copies, so
 * changing a copy is never saved. The eSocial classification, TCE-MG and TCM-GO settings are lazy,
 * read-only links sharing the event's key columns. The incidence and creation-document data are
 * embedded columns of the same row.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A payroll event (table EVENTOS). */
@Entity
@Table(name = "EVENTOS")
@Getter
@Setter
public class Evento implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private EventoPK eventoPK;

    @Column(name = "NOME")
    private String nome;

    /** Code of EventoNatureza. */
    @Column(name = "NATUREZA", length = 1)
    private String natureza;

    @Convert(converter = EventoClassificacao.Converter.class)
    @Column(name = "CLASSIFICACAO", length = 2)
    private EventoClassificacao classificacao;

    /** Absence kept for attendance only, not paid or discounted. */
    @Convert(converter = SimNaoConverter.class)
    @Column(name = "APENAS_FREQUENCIA", length = 1)
    private Boolean apenasFrequencia;

    /**
     * A read-only enum view of NATUREZA; set natureza to change it. A code with no matching
     * EventoNatureza reads as null.
     */
    @Convert(converter = EventoNaturezaConverter.class)
    @Column(name = "NATUREZA", insertable = false, updatable = false)
    private EventoNatureza naturezaEvento;

    @Convert(converter = EventoClassificacao.Converter.class)
    @Column(name = "CLASSIFICACAO", insertable = false, updatable = false)
    private EventoClassificacao classificacaoEvento;

    /**
     * The writable id of the eSocial classification. The link below reads the same column but
     * never writes it.
     */
    @Column(name = "CLASSIFICACAO_ESOCIAL")
    private Integer classificacaoESocialId;

    @javax.persistence.ManyToOne(fetch = javax.persistence.FetchType.LAZY)
    @javax.persistence.JoinColumn(name = "CLASSIFICACAO_ESOCIAL", insertable = false, updatable = false)
    private ClassificacaoESocial classificacaoESocial;

    @javax.persistence.OneToOne(fetch = javax.persistence.FetchType.LAZY)
    @javax.persistence.JoinColumns({
        @javax.persistence.JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @javax.persistence.JoinColumn(name = "CODIGO", referencedColumnName = "CODIGO", insertable = false, updatable = false)})
    private EventoTceMg tceMg;
    /** Absence events: classification FALTA or FALTA_ABONADA. */
    public boolean isFalta() {
        // Uses the writable classificacao, so a value set in memory counts before it is saved. A
        // null classification gives false.
        return classificacao == EventoClassificacao.FALTA || classificacao == EventoClassificacao.FALTA_ABONADA;
    }
    @javax.persistence.OneToOne(fetch = FetchType.LAZY)
    @javax.persistence.JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "CODIGO", referencedColumnName = "CODIGO", insertable = false, updatable = false)})
    private EventoTcmgo tcmgo;

    @javax.persistence.Embedded
    private EventoIncidencia incidencia;

    /**
     * The overrides put DocumentoLegal's numeroDocumento and data into CRIACAO_NUMERO and
     * CRIACAO_DATA for this use of the embeddable.
     */
    @javax.persistence.Embedded
    @javax.persistence.AttributeOverrides({
        @javax.persistence.AttributeOverride(name = "numeroDocumento", column = @Column(name = "CRIACAO_NUMERO")),
        @javax.persistence.AttributeOverride(name = "data", column = @Column(name = "CRIACAO_DATA"))})
    private DocumentoLegal criacao;
}
