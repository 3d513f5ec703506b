/*
 * Builds native audit-log SQL for CANCELALICPREMIO through SiplogTable.sqlNativeLogs.
 */
package br.com.zalleto.sip.persistence.entity;

/** Cancellations of premium leaves (audit entries of CANCELALICPREMIO; "CONVOCADO=S" when the worker was called back). */
public final class CancelaLicencaPremio {

    private CancelaLicencaPremio() {
    }

    /** Cancellations logged with the action, in FrequenciaRegistrosWsVO rows. */
    public static String getSqlNativeLicencaCanceladaByPeriod(SiplogAction action) {
        // Writes the action's ordinal into the query, so reordering SiplogAction constants changes
        // the SQL.
        return SiplogTable.sqlNativeLogs("CANCELALICPREMIO", String.valueOf(action.ordinal()), "");
    }

    /** Call-backs from premium leave logged with the bound :action. */
    public static String getSqlNativeLicencaConvocadaByPeriod() {
        // Leaves :action as a named parameter that the caller must bind before running the query,
        // and keeps only entries containing 'CONVOCADO=S'.
        return SiplogTable.sqlNativeLogs("CANCELALICPREMIO", ":action", "AND S.TEXTO CONTAINING 'CONVOCADO=S'");
    }
}
