/*
 * Holds one punch of a worker, its NSR and instant, so that lists of punches sort chronologically.
 */
package br.com.zalleto.sipweb.vo;

import java.util.Date;
import lombok.Getter;

/** A punch (web or clock file) of a worker: its NSR and time; ordered by time. */
@Getter
public class PontoOfTrabalhadorVo implements Comparable<PontoOfTrabalhadorVo> {

    private final Integer nsr;
    private final Date dataHora;

    public PontoOfTrabalhadorVo(int nsr, Date dataHora) {
        this.nsr = nsr;
        this.dataHora = dataHora;
    }

    @Override
    public int compareTo(PontoOfTrabalhadorVo o) {
        // Only the instants are compared, so two punches at the same moment rank equal whatever
        // their NSR.
        return dataHora.compareTo(o.dataHora);
    }
}
