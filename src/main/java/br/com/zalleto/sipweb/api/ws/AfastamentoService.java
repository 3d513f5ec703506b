/*
 * Local EJB lookup of the AfastamentoVo records of one worker registry between two reference
 * dates.
 */
package br.com.zalleto.sipweb.api.ws;

import br.com.zalleto.sipweb.vo.ws.pressem.AfastamentoVo;
import java.util.Date;
import java.util.List;
import javax.ejb.Local;

@Local
public interface AfastamentoService {

    List<AfastamentoVo> findListBy(String registroTrabalhador, Date primeiroDiaReferencia, Date ultimoDiaRefrencia);
}
