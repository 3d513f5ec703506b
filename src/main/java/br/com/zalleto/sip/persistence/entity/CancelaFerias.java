/*
 * Builds native audit-log SQL for CANCELAFERIAS through SiplogTable.sqlNativeLogs, writing the
 * action's ordinal into the query.
 */
package br.com.zalleto.sip.persistence.entity;

/** Cancellations of vacations (audit entries of CANCELAFERIAS; "CONVOCADO=S" when the worker was called back). */
public final class CancelaFerias {

    private CancelaFerias() {
    }

    /** Cancellations logged with the action, in FrequenciaRegistrosWsVO rows. */
    public static String getSqlNativeFeriasCanceladasByPeriod(SiplogAction action) {
        // Reordering SiplogAction constants changes the ordinal written here.
        return SiplogTable.sqlNativeLogs("CANCELAFERIAS", String.valueOf(action.ordinal()), "");
    }

    /** Call-backs from vacation logged with the action. */
    public static String getSqlNativeFeriasConvocadasByPeriod(SiplogAction action) {
        // The same query narrowed to entries whose text contains 'CONVOCADO=S'.
        return SiplogTable.sqlNativeLogs("CANCELAFERIAS", String.valueOf(action.ordinal()), "AND S.TEXTO CONTAINING 'CONVOCADO=S'");
    }
}
