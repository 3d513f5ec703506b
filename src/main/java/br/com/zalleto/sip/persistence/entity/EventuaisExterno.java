/*
 * Maps EVENTUAIS_EXTERNO: an event posted from outside the payroll, with a date, value, posting
 * kind, status, note and target payroll. Objects created in code start as AGUARDANDO. Year and
 * month are derived from the date instead of being stored. validaTipoLancamento checks the value
 * against the posting kind.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import lombok.Getter;
import lombok.Setter;

/**
 * An eventual (absence or payroll event) posted from outside the payroll, waiting for homologation
 * (table EVENTUAIS_EXTERNO). The value is read by the kind: HORA as hours.minutes, DECIMAL as decimal hours.
 */
@Entity
@Table(name = "EVENTUAIS_EXTERNO")
@Getter
@Setter
public class EventuaisExterno implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    @Column(name = "EMPRESA", length = 3)
    private String entidadeCodigo;

    @Column(name = "REGISTRO", length = 10)
    private String registro;

    @Column(name = "EVENTO", length = 10)
    private String eventoCodigo;

    @Temporal(TemporalType.DATE)
    @Column(name = "DATA")
    private Date data;

    @Column(name = "VALOR")
    private Double valor;

    @Enumerated(EnumType.STRING)
    @Column(name = "TIPO_LANCAMENTO", length = 12)
    private TipoLancamentoEventuaisExterno tipoLancamento;

    /**
     * This initial value applies only to objects built in code; a loaded row takes the column's
     * value.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "SITUACAO", length = 10)
    private SituacaoEventuaisExternos situacao = SituacaoEventuaisExternos.AGUARDANDO;

    @Column(name = "OBSERVACAO", length = 200)
    private String observacao;

    /** Payroll the event goes to; complementary payrolls get an EventoFolhaComplementar. */
    @Convert(converter = ReferenciaTipo.Converter.class)
    @Column(name = "TIPO_REFERENCIA", length = 1)
    private ReferenciaTipo referenciaTipo;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "USUARIO")
    private Usuario usuario;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO", insertable = false, updatable = false)})
    private Trabalhador trabalhador;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "EVENTO", referencedColumnName = "CODIGO", insertable = false, updatable = false)})
    private Evento evento;

    /**
     * Builds a new SimpleDateFormat on each call, so no formatter is shared between threads. It
     * uses the default time zone and needs data to be set.
     */
    public String getAno() {
        return new SimpleDateFormat("yyyy").format(data);
    }

    /**
     * Gives a two-digit month with a leading zero, so March gives "03".
     */
    public String getMes() {
        return new SimpleDateFormat("MM").format(data);
    }

    /** Checks the value against its kind. */
    public void validaTipoLancamento() throws Exception {
        // The checks run in order and stop at the first failure, so a missing kind is reported
        // before a missing value.
        if (tipoLancamento == null) {
            throw new Exception("Informe o tipo de lançamento.");
        }
        // Null, zero and negative values are all rejected here, so the later checks only ever see
        // positive values.
        if (valor == null || valor <= 0) {
            throw new Exception("Informe um valor maior que zero.");
        }
        // Only PORCENTAGEM has an upper bound: 100 itself passes, but 100.5 fails.
        if (tipoLancamento == TipoLancamentoEventuaisExterno.PORCENTAGEM && valor > 100) {
            throw new Exception("A porcentagem não pode passar de 100.");
        }
        // The two decimals are read as minutes. 1.30 gives round(130) % 100 = 30 and passes, while
        // 1.75 gives 75 and fails. Rounding to hundredths keeps a binary value such as 1.2999999
        // from being read as 29 minutes.
        if (tipoLancamento == TipoLancamentoEventuaisExterno.HORA && Math.round(valor * 100) % 100 >= 60) {
            throw new Exception("Os minutos da hora informada devem ser menores que 60.");
        }
    }
}
