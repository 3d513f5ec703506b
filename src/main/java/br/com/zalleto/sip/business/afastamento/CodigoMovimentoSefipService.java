/*
 * Lookup of SEFIP movement codes by String code, either fetching one or only testing existence.
 */
package br.com.zalleto.sip.business.afastamento;

import br.com.zalleto.sip.persistence.entity.CodigoMovimentoSefip;
import javax.ejb.Local;

@Local
public interface CodigoMovimentoSefipService {

    /** The code in the latest code group, or null. */
    CodigoMovimentoSefip getBy(String codigo);

    boolean doesExistBy(String codigo);
}
