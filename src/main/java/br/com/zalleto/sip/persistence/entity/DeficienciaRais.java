/*
 * Lists the disability kinds with their labels. The constant order is the stored code, so NENHUMA
 * is 0 and REABILITADO is 6, and inserting a constant shifts every later code.
 */
package br.com.zalleto.sip.persistence.entity;

/** Kind of disability as the RAIS codes it; stored by ordinal. */
public enum DeficienciaRais {
    NENHUMA("Nenhuma"), FISICA("Física"), AUDITIVA("Auditiva"), VISUAL("Visual"), MENTAL("Mental"),
    MULTIPLA("Múltipla"), REABILITADO("Reabilitado");

    private final String descricao;

    DeficienciaRais(String descricao) { this.descricao = descricao; }

    public String getDescricao() { return descricao; }

    /** The stored code. */
    public int getOrdinal() { return ordinal(); }

    /** The stored code, as the registration-change forms show it. */
    @Override
    public String toString() { return String.valueOf(ordinal()); }
}
