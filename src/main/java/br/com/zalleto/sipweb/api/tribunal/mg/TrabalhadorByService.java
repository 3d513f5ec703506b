/*
 * Local EJB contract that finds the first active worker key from an LDAP user or a time-card
 * number, and lists biometrics. Each method declares ClassNotFoundException.
 */
package br.com.zalleto.sipweb.api.tribunal.mg;

import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sipweb.vo.ws.TrabalhadorBiometriaWsVo;
import java.util.List;
import javax.ejb.Local;

@Local
public interface TrabalhadorByService {

    TrabalhadorPK findFirstAtivoByLdap(String usuarioLdap) throws ClassNotFoundException;

    TrabalhadorPK findFirstAtivoByCartaoPonto(String cartaoPonto) throws ClassNotFoundException;

    List<TrabalhadorBiometriaWsVo> findBiometrias() throws ClassNotFoundException;
}
