/*
 * Saving and lookup of web punches by NSR or by worker, day and slot; a missing slot punch is
 * signalled by an exception, a missing NSR by null.
 */
package br.com.zalleto.sip.business.api;

import br.com.zalleto.sip.persistence.entity.PontoWeb;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import java.util.Date;
import javax.ejb.ApplicationException;
import javax.ejb.Local;
import javax.persistence.NoResultException;

/** Storage of web punches (PONTO_WEB). */
@Local
public interface PontoWebService {

    /** Inserts (numbering it from GEN_PONTOWEB when it has no NSR) or updates the punch. */
    PontoWeb save(PontoWeb pontoWeb);

    /** The punch with the NSR, or null. */
    PontoWeb findBy(Integer nsr);

    /** The worker's punch of a slot (PontoWebTipo id) on a day; NoResultException when there is none. */
    PontoWeb findBy(Date dataReferencia, TrabalhadorPK trabalhadorPK, Integer tipo);

    /** The NoResultException of findBy, reaching the caller as it is. */
    @ApplicationException
    class PontoWebNotFoundException extends NoResultException {
        /**
         * Fixed serialisation id, since the exception is Serializable through NoResultException.
         */
        private static final long serialVersionUID = 1L;
    }
}
