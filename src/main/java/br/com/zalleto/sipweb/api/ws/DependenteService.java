/*
 * Local EJB with two lookups keyed by the same TrabalhadorPK. One returns pressem DependenteVo
 * records, the other DependenteWsVo records.
 */
package br.com.zalleto.sipweb.api.ws;

import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sipweb.vo.ws.DependenteWsVo;
import br.com.zalleto.sipweb.vo.ws.pressem.DependenteVo;
import java.util.List;
import javax.ejb.Local;

@Local
public interface DependenteService {

    List<DependenteVo> findListBy(TrabalhadorPK pkTrabalhador);

    List<DependenteWsVo> findListWsBy(TrabalhadorPK pkTrabalhador);
}
