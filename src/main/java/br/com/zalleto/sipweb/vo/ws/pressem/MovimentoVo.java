/*
 * Represents one payroll movement. The constructor wraps the event code and name in an EventoVo,
 * groups the creation-document fields into a DocumentoVo and turns the nature character into its
 * EventoNatureza description. The value, the flags and the payslip reference pass through
 * unchanged.
 */
package br.com.zalleto.sipweb.vo.ws.pressem;

import br.com.zalleto.sip.persistence.entity.EventoNatureza;

import java.util.Date;

public class MovimentoVo {

    private final EventoVo evento;
    private final DocumentoVo documentoCriacao;
    private final Boolean fundoPrevidencia;
    private final Boolean indiceIrrf;
    private final String natureza;
    private final Double valor;
    private final String holeriteReferencia;

    public MovimentoVo(String codigoEvento, String nomeEvento,
            String tipoDocumentoCriacao, String numeroDocumentoCriacao, Date dataCriacaoEvento,
            Boolean fundoPrevidencia, Boolean indiceIrrf, Character natureza, Double valor, String holeriteReferencia) {
        this.evento = new EventoVo(codigoEvento, nomeEvento);
        // Both nested objects are always created, even from all-null arguments, so getEvento and
        // getDocumentoCriacao never return null.
        this.documentoCriacao = new DocumentoVo(tipoDocumentoCriacao, numeroDocumentoCriacao, dataCriacaoEvento);
        this.fundoPrevidencia = fundoPrevidencia;
        this.indiceIrrf = indiceIrrf;
        // The character becomes a one-character string for toEntity, and the returned entity is
        // dereferenced, so any non-null nature must match a known entry. A null nature gives a
        // null description.
        if (natureza != null) {
            this.natureza = EventoNatureza.toEntity(String.valueOf(natureza)).getDescricao();
        } else {
            this.natureza = null;
        }
        this.valor = valor;
        this.holeriteReferencia = holeriteReferencia;
    }

    public EventoVo getEvento() {
        return evento;
    }

    public DocumentoVo getDocumentoCriacao() {
        return documentoCriacao;
    }

    public Boolean getFundoPrevidencia() {
        return fundoPrevidencia;
    }

    public Boolean getIndiceIrrf() {
        return indiceIrrf;
    }

    public String getNatureza() {
        return natureza;
    }

    public Double getValor() {
        return valor;
    }

    public String getHoleriteReferencia() {
        return holeriteReferencia;
    }
}
