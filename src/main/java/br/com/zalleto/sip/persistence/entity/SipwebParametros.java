/*
 * Maps the portal settings row: the report header, the base URL, how REP confirmations are sent,
 * and day limits and e-mail switches for each kind of request. The request kinds are salary and
 * 13th advances, extra courses, excused absences, vacations, premium leave and absence
 * justification. Flags go through SimNaoConverter and limits are Short. Both are wrapper types, so
 * a NULL column gives null, and callers must check for it before unboxing.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** Settings of the portal (table SIPWEB_PARAMETROS, one row). */
@Entity
@Table(name = "SIPWEB_PARAMETROS")
@Getter
@Setter
public class SipwebParametros implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    /** Header title of the reports. */
    @Column(name = "TITULO_CABECALHO")
    private String titutoCabecalho;

    /** Base URL of the portal, for links in e-mails. */
    @Column(name = "ENDERECO_SERVIDOR_WEB")
    private String enderecoServidorWeb;

    /**
     * Stored as the constant name in up to 10 characters, so a renamed or longer constant won't
     * match stored rows.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "ENVIO_CONFIRMACAO_REP", length = 10)
    private EnvioConfirmacaoREP envioConfirmacaoREP;

    /**
     * Like every flag here, 'S' or 's' reads as true, any other letter as false, and NULL as null;
     * saving null writes NULL, not 'N'.
     */
    @Convert(converter = SimNaoConverter.class)
    @Column(name = "EXIBIR_GOZO_FERIAS", length = 1)
    private Boolean exibirGozoFerias;

    @Convert(converter = SimNaoConverter.class)
    @Column(name = "EVENTOS_RECIBO_FERIAS", length = 1)
    private Boolean demonstrarEventosDoReciboDeFerias;

    @Convert(converter = SimNaoConverter.class)
    @Column(name = "HOLERITE_QRCODE", length = 1)
    private Boolean holeriteComQrCode;

    @Convert(converter = SimNaoConverter.class)
    @Column(name = "LIMITAR_MARGEM_CONSIGNAVEL", length = 1)
    private Boolean limitarEmissaoMargemConsignavel;

    /**
     * Short holds values up to 32767; this limit and the other DIA_LIMITE columns share this
     * mapping.
     */
    @Column(name = "DIA_LIMITE_ADTO_SALARIO")
    private Short diaLimiteSolicitacaoAdiantamentoSalario;

    @Column(name = "DIA_LIMITE_ADTO_13")
    private Short diaLimiteSolicitacaoAdiantamento13Salario;

    @Column(name = "DIA_LIMITE_CURSO_EXTRA")
    private Short diaLimiteSolicitacaoCursoExtraCurricular;

    @Column(name = "DIA_LIMITE_FALTA_ABONADA")
    private Short diaLimiteSolicitacaoFaltaAbonada;

    @Convert(converter = SimNaoConverter.class)
    @Column(name = "EMAIL_SOLICITACAO_CURSO_EXTRA", length = 1)
    private Boolean enviarEmailSolicitacaoCursoExtra;

    @Convert(converter = SimNaoConverter.class)
    @Column(name = "EMAIL_SOLICITACAO_FALTA_ABONADA", length = 1)
    private Boolean enviarEmailSolicitacaoFaltaAbonada;

    @Convert(converter = SimNaoConverter.class)
    @Column(name = "EMAIL_SOLICITACAO_FERIAS", length = 1)
    private Boolean enviarEmailSolicitacaoFerias;

    @Column(name = "DIA_LIMITE_FERIAS")
    private Short diaLimiteSolicitacaoFerias;

    @Column(name = "DIA_LIMITE_LICENCA_PREMIO")
    private Short diaLimiteSolicitacaoLicencaPremio;

    @Column(name = "DIA_LIMITE_JUSTIFICATIVA")
    private Short diaLimiteSolicitacaoJustificativaAusencia;

    @Convert(converter = SimNaoConverter.class)
    @Column(name = "EMAIL_JUSTIFICATIVA_AUSENCIA", length = 1)
    private Boolean enviarEmailParaResponsavelAoJustificarAusencia;

    @Convert(converter = SimNaoConverter.class)
    @Column(name = "BLOQUEAR_FERIAS_REF_ENCERRADA", length = 1)
    private Boolean bloquearPagamentoFeriasReferenciaEncerrada;

    @Convert(converter = SimNaoConverter.class)
    @Column(name = "SELECIONAR_PERIODO_AQUISITIVO", length = 1)
    private Boolean selecionarPeriodoAquisitivoNaSolicitacaoDeFerias;

    @Convert(converter = SimNaoConverter.class)
    @Column(name = "GOZO_FERIAS_INTEIRO_OU_METADE", length = 1)
    private Boolean permitirGozoFeriasInteiroOuMetade;
}
