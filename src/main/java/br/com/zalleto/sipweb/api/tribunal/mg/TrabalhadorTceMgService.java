/*
 * Local EJB contract that lists TCE-MG worker rows for an entity, year and month given as strings,
 * with a Boolean initial-load flag.
 */
package br.com.zalleto.sipweb.api.tribunal.mg;

import br.com.zalleto.sip.persistence.vo.TrabalhadorTceMgVO;
import java.util.List;
import javax.ejb.Local;

@Local
public interface TrabalhadorTceMgService {

    List<TrabalhadorTceMgVO> findList(String entidade, String ano, String mes, Boolean cargaInicial);
}
