/*
 * Enum mapping approved, rejected and pending to the one-letter codes A, R and P.
 */
package br.com.zalleto.sip.persistence.enums;

/** Status of a punch correction; the id is the code kept in PONTO_WEB_ALTERACAO.STATUS. */
public enum PontoWebStatus {
    APROVADO("A"), REPROVADO("R"), PENDENTE("P");

    private final String id;

    PontoWebStatus(String id) { this.id = id; }

    public String getId() { return id; }
}
