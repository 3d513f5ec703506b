/*
 * Maps one day of a worker's time card: the worker, the payroll reference, the date, the jornada
 * and its day, plus the web edits and occurrences made on that day. The key columns are plain
 * fields, and the worker and jornada relations only read them.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import lombok.Getter;
import lombok.Setter;

/** A day of a worker's time card in a payroll reference (table PONTO). */
@Entity
@Table(name = "PONTO")
@Getter
@Setter
public class Ponto implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    /**
     * EMPRESA feeds both the worker join and the jornada join, so changing it moves both relations
     * once the row is reloaded.
     */
    @Column(name = "EMPRESA", length = 3)
    private String entidadeCodigo;

    @Column(name = "REGISTRO", length = 10)
    private String registro;

    @Column(name = "REFERENCIA")
    private Integer referenciaCodigo;

    /**
     * Writes JORNADA; the jornada relation pairs it with EMPRESA to find a Jornada by CODIGO.
     */
    @Column(name = "JORNADA")
    private Short jornadaCodigo;

    @Temporal(TemporalType.DATE)
    @Column(name = "DATA")
    private Date data;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO", insertable = false, updatable = false)})
    private Trabalhador trabalhador;

    /**
     * Unlike the two composite joins, this relation is writable and by itself sets JORNADA_DIA.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "JORNADA_DIA")
    private JornadaDia jornadaDia;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "JORNADA", referencedColumnName = "CODIGO", insertable = false, updatable = false)})
    private Jornada jornada;

    /**
     * Both lists are inverse sides with no cascade. An occurrence attaches to this day by setting
     * its own ponto field.
     */
    @OneToMany(mappedBy = "ponto")
    private List<PontoWebAlteracao> trabAlteracoes;

    @OneToMany(mappedBy = "ponto")
    private List<PontoTipoOcorrencia> trabOcorrencias;
}
