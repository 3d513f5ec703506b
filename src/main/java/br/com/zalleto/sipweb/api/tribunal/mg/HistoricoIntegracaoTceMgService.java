/*
 * Local EJB contract that reads or deletes the latest TCE-MG integration record.
 */
package br.com.zalleto.sipweb.api.tribunal.mg;

import br.com.zalleto.sip.persistence.entity.IntegracaoTceMg;
import javax.ejb.Local;

@Local
public interface HistoricoIntegracaoTceMgService {

    void deleteLast();

    IntegracaoTceMg findLast();
}
