package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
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

    @javax.persistence.OneToOne(fetch = FetchType.LAZY)
    @javax.persistence.JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "CODIGO", referencedColumnName = "CODIGO", insertable = false, updatable = false)})
    private EventoTcmgo tcmgo;

    @javax.persistence.Embedded
    private EventoIncidencia incidencia;

    @javax.persistence.Embedded
    @javax.persistence.AttributeOverrides({
        @javax.persistence.AttributeOverride(name = "numeroDocumento", column = @Column(name = "CRIACAO_NUMERO")),
        @javax.persistence.AttributeOverride(name = "data", column = @Column(name = "CRIACAO_DATA"))})
    private DocumentoLegal criacao;
}
