/*
 * Maps audit entry kinds to the table names recorded for them, and finds a kind from a stored
 * table name.
 */
package br.com.zalleto.sip.persistence.enums;

/** Kinds of audit entries read back, by the table the entry was written for (SIPLOG_TABLE.NOME). */
public enum TipoLog {
    FERIAS("MOVTOFERIAS"),
    CANCELAMENTO_FERIAS("CANCELAFERIAS"),
    AFASTAMENTO("MOVTOSEFIP"),
    FALTA("FALTAS"),
    LICENCA_PREMIO("MOVTOLICPREMIO"),
    CANCELAMENTO_LICENCA_PREMIO("CANCELALICPREMIO");

    private final String tableName;

    TipoLog(String tableName) { this.tableName = tableName; }

    public String getTableName() { return tableName; }

    public static TipoLog getBy(String tableName) {
        for (TipoLog t : values()) {
            // The lookup trims and ignores case, so " movtoferias " gives FERIAS; null or an
            // unknown name gives null, since equalsIgnoreCase(null) is false.
            if (t.tableName.equalsIgnoreCase(tableName == null ? null : tableName.trim())) {
                return t;
            }
        }
        return null;
    }
}
