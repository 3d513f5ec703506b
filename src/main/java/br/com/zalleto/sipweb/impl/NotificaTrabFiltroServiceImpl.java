/*
 * Creates, lists, saves and deletes the filters attached to a worker notification, keyed by the
 * notification's empresa and id. makeNewBy builds an unsaved filter marked novo. salvar uses that
 * flag to choose between persist and merge, so a filter from makeNewBy must reach salvar before it
 * exists in the database.
 */
package br.com.zalleto.sipweb.impl;

import br.com.zalleto.sip.persistence.entity.FiltroNotifcaTrabalhador;
import br.com.zalleto.sip.persistence.entity.SipWebNotficaTrabalhadorFiltroPK;
import br.com.zalleto.sip.persistence.entity.SipWebNotificaTrabalhadorFiltro;
import br.com.zalleto.sip.persistence.entity.SipWebNotificaTrabalhadorPK;
import br.com.zalleto.sipweb.api.NotificaTrabFiltroService;

import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

/**
 * Reads run without a transaction by default; only salvar and excluir join or start one.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class NotificaTrabFiltroServiceImpl implements NotificaTrabFiltroService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public SipWebNotificaTrabalhadorFiltro salvar(SipWebNotificaTrabalhadorFiltro filtro) {
        // The novo flag, not the key, decides the operation. A new filter marked not novo would be
        // merged rather than persisted.
        if (filtro.isNovo()) {
            em.persist(filtro);
        } else {
            em.merge(filtro);
        }

        // The argument is returned, not the managed copy produced by merge.
        return filtro;
    }

    @Override
    public SipWebNotificaTrabalhadorFiltro makeNewBy(SipWebNotificaTrabalhadorPK notificacaoPk, FiltroNotifcaTrabalhador tipoFiltro) {
        SipWebNotificaTrabalhadorFiltro filtro = new SipWebNotificaTrabalhadorFiltro();
        // The key takes empresa and id from the notification and the filter type's id, and leaves
        // its last component null.
        filtro.setSipWebNotificaTrabalhadorFiltroPK(new SipWebNotficaTrabalhadorFiltroPK(notificacaoPk.getEmpresa(), tipoFiltro.getId(), notificacaoPk.getId(), null));

        filtro.setNovo(Boolean.TRUE);
        return filtro;
    }

    @Override
    public List<SipWebNotificaTrabalhadorFiltro> getListBy(SipWebNotificaTrabalhadorPK pkNotificacao) {

        StringBuilder sql = new StringBuilder(" SELECT f ");
        sql.append(" FROM SipWebNotificaTrabalhadorFiltro f ");
        sql.append(" WHERE f.sipWebNotificaTrabalhadorFiltroPK.empresa = :empresa ");
        sql.append(" AND f.sipWebNotificaTrabalhadorFiltroPK.idNotificacao = :idNotificacao ");

        return em.createQuery(sql.toString(), SipWebNotificaTrabalhadorFiltro.class)
                .setParameter("empresa", pkNotificacao.getEmpresa())
                .setParameter("idNotificacao", pkNotificacao.getId())
                .getResultList();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void excluir(SipWebNotificaTrabalhadorFiltro filtro) {
        // getReference with the key means the caller's object need not be managed; only its
        // primary key is used.
        em.remove(em.getReference(SipWebNotificaTrabalhadorFiltro.class, filtro.getSipWebNotificaTrabalhadorFiltroPK()));
    }

}
