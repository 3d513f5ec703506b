/*
 * Describes the document that created an event: its type, its number and the event's creation
 * date, filled by the three-argument constructor.
 */
package br.com.zalleto.sipweb.vo.ws.pressem;

import java.util.Date;

public class DocumentoVo {

    private String tipoDocumentoCricao;
    private String numeroDocumentoCriacao;
    private Date dataCriacaoEvento;

    public DocumentoVo(String tipoDocumentoCricao, String numeroDocumentoCriacao, Date dataCriacaoEvento) {
        this.tipoDocumentoCricao = tipoDocumentoCricao;
        this.numeroDocumentoCriacao = numeroDocumentoCriacao;
        this.dataCriacaoEvento = dataCriacaoEvento;
    }

    /**
     * The no-argument constructor leaves all three fields null, and with no setters such an
     * instance stays empty.
     */
    public DocumentoVo() {
    }

    public String getTipoDocumentoCricao() {
        return tipoDocumentoCricao;
    }

    public String getNumeroDocumentoCriacao() {
        return numeroDocumentoCriacao;
    }

    public Date getDataCriacaoEvento() {
        return dataCriacaoEvento;
    }
}
