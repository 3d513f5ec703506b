/*
 * Stores and reads notifications shown to workers. makeNew builds an unsaved default, salvar
 * inserts it or updates it, getBy loads one by key, and excluir deletes one.
 * getAllListOfTrabalhador finds the active notifications that reach a worker. It runs
 * getListOfAtivosBy once per filter type, each time against the matching worker attribute, then
 * adds getListOfAtivosWithoutFiltrosBy for notifications that carry no filter, and merges
 * everything in a set.
 */
package br.com.zalleto.sipweb.impl;

import br.com.zalleto.sip.business.api.GenIdService;
import br.com.zalleto.sip.persistence.entity.FiltroNotifcaTrabalhador;
import br.com.zalleto.sip.persistence.entity.SipWebNotificaTrabalhador;
import br.com.zalleto.sip.persistence.entity.SipWebNotificaTrabalhadorPK;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sipweb.api.NotificacaoTrabalhadorService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

/**
 * The class-level NOT_SUPPORTED makes every read here run outside a transaction; salvar and
 * excluir override it with REQUIRED because they write.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class NotificacaoTrabalhadorServiceImpl implements NotificacaoTrabalhadorService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    /**
     * Supplies the numeric part of the key for new notifications from a named generator.
     */
    @EJB
    private GenIdService genid;

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public SipWebNotificaTrabalhador salvar(SipWebNotificaTrabalhador notificacao) {
        // A non-null, non-zero id marks an existing row, which is merged; null or 0 means new. The
        // caller gets back the object it passed in, not the managed copy that merge creates.
        if (notificacao.getSipWebNotificaTrabalhadorPK().getId() != null
                && notificacao.getSipWebNotificaTrabalhadorPK().getId() != 0) {
            em.merge(notificacao);
        } else {
            // The generator value is narrowed with intValue. dataCadastro is set again at insert
            // time, replacing the value makeNew put there. The key's empresa must already be
            // filled, as makeNew does.
            notificacao.getSipWebNotificaTrabalhadorPK().setId(genid.getNext("GEN_SIPWEB_NOTIFICA_TRAB").intValue());
            notificacao.setDataCadastro(new Date());
            em.persist(notificacao);
        }
        return notificacao;
    }

    @Override
    public SipWebNotificaTrabalhador makeNew(String empresa) {
        SipWebNotificaTrabalhador notificacao = new SipWebNotificaTrabalhador();
        // The key carries only empresa and no id is assigned here, so salvar will treat the object
        // as new as long as the id stays null or 0.
        notificacao.setSipWebNotificaTrabalhadorPK(new SipWebNotificaTrabalhadorPK());
        notificacao.getSipWebNotificaTrabalhadorPK().setEmpresa(empresa);
        notificacao.setDataCadastro(new Date());
        // New notifications start active ("S"), and the empty filter list lets callers add filters
        // before saving.
        notificacao.setAtivo("S");
        notificacao.setFiltros(new ArrayList<>());
        return notificacao;
    }

    @Override
    public SipWebNotificaTrabalhador getBy(SipWebNotificaTrabalhadorPK pk) {
        // Under JPA, find returns null when no row has this key.
        return em.find(SipWebNotificaTrabalhador.class, pk);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void excluir(SipWebNotificaTrabalhador notificacao) {
        // getReference yields a reference without loading the row, and remove deletes by key, so
        // only the key of the argument matters.
        em.remove(em.getReference(SipWebNotificaTrabalhador.class, notificacao.getSipWebNotificaTrabalhadorPK()));
    }

    /**
     * Retorna uma lista com todas as notificações ativas de acordo com o contrato informado.
     * @param trabalhador Contrato.
     * @return Uma lista com todas as notificações ativas de acordo com o contrato informado.
     */
    @Override
    public List<SipWebNotificaTrabalhador> getAllListOfTrabalhador(Trabalhador trabalhador) {
        // The set merges notifications found by more than one query, as far as the entity's
        // equality treats the constructed instances as equal; the order of the returned list is
        // not kept.
        Set<SipWebNotificaTrabalhador> notificacoes = new HashSet<>();
        // Each query compares one filter type with the matching worker value. For example, a LOCAL
        // filter matches when its valor equals the worker's local de trabalho code, and a
        // TRABALHADOR filter matches on the worker's registro.
        notificacoes.addAll(getListOfAtivosBy(trabalhador.getTrabalhadorPK().getEntidade(),
                trabalhador.getTrabalhadorPK().getRegistro(),
                FiltroNotifcaTrabalhador.TRABALHADOR));
        notificacoes.addAll(getListOfAtivosBy(trabalhador.getTrabalhadorPK().getEntidade(),
                trabalhador.getLocalTrabalhoCodigo(),
                FiltroNotifcaTrabalhador.LOCAL));
        notificacoes.addAll(getListOfAtivosBy(trabalhador.getTrabalhadorPK().getEntidade(),
                trabalhador.getDivisaoCodigo(),
                FiltroNotifcaTrabalhador.DIVISAO));
        notificacoes.addAll(getListOfAtivosBy(trabalhador.getTrabalhadorPK().getEntidade(),
                trabalhador.getCargoAtualCodigo(),
                FiltroNotifcaTrabalhador.CARGO));
        // Notifications with no filter rows apply to every worker of the entity.
        notificacoes.addAll(getListOfAtivosWithoutFiltrosBy(trabalhador.getTrabalhadorPK().getEntidade()));
        return notificacoes == null ? null : new ArrayList<>(notificacoes);
    }

    /**
     * Retorna uma lista com todas as notificações ativas de acordo com os parâmetros informados.
     * @param empresa Identificador da entidade.
     * @return Uma lista com todas as notificações ativas de acordo com os parâmetros informados.
     */
    @Override
    public List<SipWebNotificaTrabalhador> getListOfAtivosBy(String empresa, String valorFiltro, FiltroNotifcaTrabalhador tipoFIltro) {

        // The constructor expression fills only empresa, id, descricao and mensagem, so the
        // results are unmanaged objects without filters or other fields. The date test keeps a
        // notification through its due date: it still shows when dataVencimento is today and
        // disappears afterwards, and it never expires when dataVencimento is null.
        String jpql = new StringBuilder(" SELECT new ").append(SipWebNotificaTrabalhador.class.getName())
                .append(" (n.sipWebNotificaTrabalhadorPK.empresa, n.sipWebNotificaTrabalhadorPK.id, n.descricao, n.mensagem) ")
                .append(" FROM SipWebNotificaTrabalhador n ")
                .append(" INNER JOIN n.filtros f ")
                .append(" WHERE n.sipWebNotificaTrabalhadorPK.empresa = :empresa ")
                .append(" AND n.ativo = 'S' ")
                .append(" AND (n.dataVencimento > CURRENT_DATE Or n.dataVencimento = CURRENT_DATE OR n.dataVencimento IS NULL) ")
                .append(" AND f.sipWebNotificaTrabalhadorFiltroPK.tipo = :tipoFiltro ")
                .append(" AND f.sipWebNotificaTrabalhadorFiltroPK.valor = :valorFiltro ")
                .toString();

        // The filter type is bound through the enum's getId(), not the enum itself.
        return em.createQuery(jpql, SipWebNotificaTrabalhador.class)
                .setParameter("empresa", empresa)
                .setParameter("tipoFiltro", tipoFIltro.getId())
                .setParameter("valorFiltro", valorFiltro)
                .getResultList();
    }

    /**
     * Retorna uma lista de mensagem ativas sem filtros
     */
    public List<SipWebNotificaTrabalhador> getListOfAtivosWithoutFiltrosBy(String empresa) {
        // The LEFT JOIN keeps notifications that have no filter rows, and the IS NULL test on the
        // joined key keeps only those. A notification with at least one filter never appears here.
        String jpql = new StringBuilder(" SELECT new ").append(SipWebNotificaTrabalhador.class.getName())
                .append(" (n.sipWebNotificaTrabalhadorPK.empresa, n.sipWebNotificaTrabalhadorPK.id, n.descricao, n.mensagem) ")
                .append(" FROM SipWebNotificaTrabalhador n ")
                .append(" LEFT JOIN n.filtros f ")
                .append(" WHERE n.sipWebNotificaTrabalhadorPK.empresa = :empresa ")
                .append(" AND n.ativo = 'S' ")
                .append(" AND (n.dataVencimento > CURRENT_DATE Or n.dataVencimento = CURRENT_DATE OR n.dataVencimento IS NULL) ")
                .append(" AND f.sipWebNotificaTrabalhadorFiltroPK.idNotificacao is null ")
                .toString();
        return em.createQuery(jpql, SipWebNotificaTrabalhador.class)
                .setParameter("empresa", empresa)
                .getResultList();
    }
}
