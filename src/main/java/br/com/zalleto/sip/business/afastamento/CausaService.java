/*
 * Lookup of causes by their String code, either fetching one or only checking that it exists.
 */
package br.com.zalleto.sip.business.afastamento;

import br.com.zalleto.sip.persistence.entity.Causa;
import javax.ejb.Local;

@Local
public interface CausaService {

    /** The cause with this code, or null. */
    Causa getBy(String codigo);

    boolean doesExistBy(String codigo);
}
