/*
 * Lookups of doctors and of experts by Integer code.
 */
package br.com.zalleto.sip.business.afastamento;

import br.com.zalleto.sip.persistence.entity.Medico;
import javax.ejb.Local;

/** Doctors (PERITO not 'S') and experts (PERITO 'S'). */
@Local
public interface MedicoService {

    /** The doctor with this code, or null. */
    Medico findBy(Integer codigo);

    /** The expert with this code, or null. */
    Medico findPeritoBy(Integer codigo);

    /**
     * perito chooses which of the two groups the existence test searches.
     */
    boolean doesExistBy(Integer codigo, boolean perito);
}
