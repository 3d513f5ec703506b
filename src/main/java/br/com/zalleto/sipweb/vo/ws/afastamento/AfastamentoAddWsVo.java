/*
 * Mutable, serializable request body for posting an absence. The worker is identified by entidade
 * and identificacaoTrabalhador, read according to tipoIdentificacaoTrabalhador. The other fields
 * carry the absence's codes, dates, supporting documents, doctor, expert and notes. Only the
 * implicit no-argument constructor and Lombok accessors exist, so any field may arrive null.
 */
package br.com.zalleto.sipweb.vo.ws.afastamento;

import java.io.Serializable;
import java.util.Date;
import lombok.Getter;
import lombok.Setter;

/** An absence sent by the web service to be posted; the worker is named by an identification of a kind. */
@Getter
@Setter
public class AfastamentoAddWsVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** TrabalhadorService.TIPO_IDENTIFICACAO_*. */
    private Integer tipoIdentificacaoTrabalhador;
    private String entidade;
    private String identificacaoTrabalhador;
    private Integer codigoSefipReduzido;
    private String codigoCausa;
    private String codigoSefipSaida;
    private String codigoSefipRetorno;
    private Date dataSaida;
    private Date dataRetorno;
    private Date dataAlta;
    private Integer codigoTipoDocumentoSaida;
    private String numeroDocumentoSaida;
    private Integer codigoTipoDocumentoRetorno;
    private String numeroDocumentoRetorno;
    private Integer codigoMedico;
    private String codigoCidMedico;
    private Integer codigoPerito;
    private String codigoCidPerito;
    private Date dataPericia;
    private String numeroBefinicioRetorno;
    private String observacoes;
}
