/*
 * Request states shared by the request entities, which store them by ordinal.
 */
package br.com.zalleto.sip.persistence.entity;

/** Situation of a worker's request, stored by ordinal: PENDENTE 0, APROVADA 1, REJEITADA 2, NEGATIVA 3. */
public enum SipwebSolicitacaoSituacao {
    PENDENTE, APROVADA, REJEITADA, NEGATIVA;

    public boolean isRejeitado() {
        // NEGATIVA is not treated as rejected here.
        return this == REJEITADA;
    }
}
