/*
 * Local EJB contract that maps an LDAP user name to the key of an active worker.
 */
package br.com.zalleto.sipweb.api.tribunal.mg;

import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;

import javax.ejb.Local;

@Local
public interface TrabalhadorByLdapService {
    
    public TrabalhadorPK findFirsAtivoBy(String usuarioLdap) throws ClassNotFoundException;
}
