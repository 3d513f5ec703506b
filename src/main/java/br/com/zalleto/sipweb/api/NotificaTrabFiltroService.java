/*
 * Declares the local EJB contract for SipWebNotificaTrabalhadorFiltro entities tied to a
 * SipWebNotificaTrabalhadorPK: building one from a FiltroNotifcaTrabalhador, saving, listing by
 * key and deleting.
 */
package br.com.zalleto.sipweb.api;

import br.com.zalleto.sip.persistence.entity.FiltroNotifcaTrabalhador;
import br.com.zalleto.sip.persistence.entity.SipWebNotificaTrabalhadorFiltro;
import br.com.zalleto.sip.persistence.entity.SipWebNotificaTrabalhadorPK;

import java.util.List;

import javax.ejb.Local;

@Local
public interface NotificaTrabFiltroService {
    
    /**
     * salvar returns an entity rather than void, so callers can keep the returned instance instead
     * of the argument.
     */
    SipWebNotificaTrabalhadorFiltro salvar(SipWebNotificaTrabalhadorFiltro filtroNotificacao);

    SipWebNotificaTrabalhadorFiltro makeNewBy(SipWebNotificaTrabalhadorPK pk, FiltroNotifcaTrabalhador filtro);
    
    List<SipWebNotificaTrabalhadorFiltro> getListBy(SipWebNotificaTrabalhadorPK pk);
    
    void excluir(SipWebNotificaTrabalhadorFiltro filtroNotificacao);

}
