/*
 * Local EJB lookup of the MovimentoVo list for a reference code and a worker registry.
 */
package br.com.zalleto.sipweb.api.ws;

import br.com.zalleto.sipweb.vo.ws.pressem.MovimentoVo;
import java.util.List;
import javax.ejb.Local;

@Local
public interface MovimentoService {

    List<MovimentoVo> findListBy(Integer codigoReferencia, String registroTrabalhador);
}
