/*
 * Declares the local EJB contract for SipWebNotificaTrabalhador entities: building, saving,
 * fetching by key and deleting them, listing all for a Trabalhador, and listing active ones by
 * entidade, ccm and FiltroNotifcaTrabalhador.
 */
package br.com.zalleto.sipweb.api;

import br.com.zalleto.sip.persistence.entity.FiltroNotifcaTrabalhador;
import br.com.zalleto.sip.persistence.entity.SipWebNotificaTrabalhador;
import br.com.zalleto.sip.persistence.entity.SipWebNotificaTrabalhadorPK;
import br.com.zalleto.sip.persistence.entity.Trabalhador;

import java.util.List;

import javax.ejb.Local;

@Local
public interface NotificacaoTrabalhadorService {

    SipWebNotificaTrabalhador salvar(SipWebNotificaTrabalhador notificacao);

    /**
     * makeNew takes the worker key as a String, while getBy takes a SipWebNotificaTrabalhadorPK.
     */
    SipWebNotificaTrabalhador makeNew(String trabalhadorPK);

    SipWebNotificaTrabalhador getBy(SipWebNotificaTrabalhadorPK pk);

    void excluir(SipWebNotificaTrabalhador notificacao);

    List<SipWebNotificaTrabalhador> getAllListOfTrabalhador(Trabalhador trabalhador);

    List<SipWebNotificaTrabalhador> getListOfAtivosBy(String entidade, String ccm, FiltroNotifcaTrabalhador filtro);

}
