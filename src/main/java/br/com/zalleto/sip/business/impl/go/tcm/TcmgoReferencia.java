/*
 * Holds the exported month as its first day and derives from it the year and month strings used in
 * file names, plus the first and last dates of the period.
 */
package br.com.zalleto.sip.business.impl.go.tcm;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

/** Month exported to TCM-GO; the initial load sends the whole register. */
public class TcmgoReferencia {

    private final LocalDate inicio;
    private final boolean cargaInicial;

    public TcmgoReferencia(int ano, int mes, boolean cargaInicial) {
        // LocalDate.of rejects a month outside 1..12 with DateTimeException, so a bad reference
        // fails here rather than at export time.
        this.inicio = LocalDate.of(ano, mes, 1);
        this.cargaInicial = cargaInicial;
    }

    public String getAno() {
        return String.valueOf(inicio.getYear());
    }

    public String getMes() {
        return String.format("%02d", inicio.getMonthValue());
    }

    public String getAnoReduzido() {
        // Drops the first two characters of the year, e.g. 2024 gives "24", which is the year part
        // of the file names.
        return getAno().substring(2);
    }

    public Date getDataInicio() {
        return toDate(inicio);
    }

    public Date getDataFim() {
        // The last day follows the month length, e.g. February 2024 gives the 29th, taken at
        // midnight like getDataInicio.
        return toDate(inicio.withDayOfMonth(inicio.lengthOfMonth()));
    }

    public boolean isCargaInicial() {
        return cargaInicial;
    }

    public boolean isReferenciaDeJaneiro() {
        return inicio.getMonthValue() == 1;
    }

    private static Date toDate(LocalDate d) {
        return Date.from(d.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
