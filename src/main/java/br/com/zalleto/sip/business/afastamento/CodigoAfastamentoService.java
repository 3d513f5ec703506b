/*
 * Lookup of reduced SEFIP leave codes by their composite key, either fetching one or only testing
 * whether it exists.
 */
package br.com.zalleto.sip.business.afastamento;

import br.com.zalleto.sip.persistence.entity.CodigoAfastamento;
import br.com.zalleto.sip.persistence.entity.SefipReduzidoPK;
import javax.ejb.Local;

@Local
public interface CodigoAfastamentoService {

    /** The reduced SEFIP code of an entity, or null. */
    CodigoAfastamento getBy(SefipReduzidoPK pk);

    boolean doesExistBy(SefipReduzidoPK pk);
}
