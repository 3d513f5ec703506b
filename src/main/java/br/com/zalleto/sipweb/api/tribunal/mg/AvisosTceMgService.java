/*
 * Local EJB contract that returns TCE-MG notices as plain strings for the given parameters.
 */
package br.com.zalleto.sipweb.api.tribunal.mg;

import br.com.zalleto.sip.persistence.vo.TceMgParameters;
import java.util.List;
import javax.ejb.Local;

@Local
public interface AvisosTceMgService {

    List<String> findAll(TceMgParameters parameters);
}
