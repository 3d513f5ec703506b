/*
 * Local EJB lookup of one TrabalhadorDisponivelWsVo by CPF.
 */
package br.com.zalleto.sipweb.api.ws;

import br.com.zalleto.sipweb.vo.ws.TrabalhadorDisponivelWsVo;
import javax.ejb.Local;

@Local
public interface TrabalhadorDisponivelWsService {

    TrabalhadorDisponivelWsVo findBy(String cpf);
}
