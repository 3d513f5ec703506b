/*
 * Maps an employment link of an entity, keyed by entity code and link code. It carries a name, a
 * pension scheme, the legal document of the current contribution rate, and the employer, accident
 * and FAP rates. The pension scheme passes through VinculoTabelaPrevidencia.Converter into a
 * one-character code.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import lombok.Getter;
import lombok.Setter;

/** Row of VINCULO (per entity). */
@Entity
@Table(name = "VINCULO")
@Getter
@Setter
public class Vinculo implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private VinculoPK vinculoPK;

    @Column(name = "NOME")
    private String nome;

    /**
     * A read-only join on the EMPRESA half of the key.
     */
    @javax.persistence.ManyToOne(fetch = javax.persistence.FetchType.LAZY)
    @javax.persistence.JoinColumn(name = "EMPRESA", insertable = false, updatable = false)
    private Entidade entidade;

    @javax.persistence.Convert(converter = VinculoTabelaPrevidencia.Converter.class)
    @Column(name = "TABELA_PREVIDENCIARIA", length = 1)
    private VinculoTabelaPrevidencia tabelaPrevidenciaria;

    @javax.persistence.Embedded
    @javax.persistence.AttributeOverrides({
        // The overrides place DocumentoLegal's numeroDocumento and data in the ALIQUOTA_ columns,
        // so the same embeddable can map other columns elsewhere.
        @javax.persistence.AttributeOverride(name = "numeroDocumento", column = @Column(name = "ALIQUOTA_NUMERO_DOCUMENTO")),
        @javax.persistence.AttributeOverride(name = "data", column = @Column(name = "ALIQUOTA_DATA"))})
    private DocumentoLegal aliquotaVigente;

    @Column(name = "TAXA_ENTIDADE")
    private Double taxaEntidade;

    @Column(name = "TAXA_ACIDENTE")
    private Double taxaAcidente;

    @Column(name = "TAXA_FAP")
    private Double taxaFap;
}
