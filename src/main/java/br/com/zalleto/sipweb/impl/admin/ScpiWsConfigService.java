/*
 * Reads and writes ScpiWsConfig rows through JPA in the "sipwebPU" unit. Lookups run with no
 * container transaction, and only save and delete join or start one. A config is found by id, by
 * its integer tipo, or by a TipoWsScpi enum through its getId value. save takes a new id from the
 * "GEN_SCPI_WS_CONFIG" generator before persisting, and merges a config that already has an id.
 */
package br.com.zalleto.sipweb.impl.admin;

import br.com.zalleto.sip.business.api.GenIdService;
import br.com.zalleto.sip.persistence.entity.ScpiWsConfig;
import br.com.zalleto.sip.persistence.enums.admin.TipoWsScpi;

import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class ScpiWsConfigService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @EJB
    private GenIdService genIdService;

    public ScpiWsConfig findBy(Integer id) {
        return em.find(ScpiWsConfig.class, id);
    }

    public List<ScpiWsConfig> findAll() {
        StringBuilder sb = new StringBuilder(" SELECT c ");
        sb.append(" FROM ScpiWsConfig c ");

        // The query is untyped, so the list comes back raw. No matching rows gives an empty list,
        // not null.
        return em.createQuery(sb.toString()).getResultList();
    }

    public ScpiWsConfig findByTipo(Integer tipo) {
        StringBuilder sb = new StringBuilder(" SELECT c ");
        sb.append(" FROM ScpiWsConfig c ");
        sb.append(" WHERE c.tipo = :tipo ");

        // getSingleResult throws NoResultException when no row has this tipo, and
        // NonUniqueResultException when several do. Unlike findEnderecoByTipo, this method catches
        // neither.
        return em.createQuery(sb.toString(), ScpiWsConfig.class).setParameter("tipo", tipo).getSingleResult();
    }

    public String findEnderecoByTipo(TipoWsScpi tipo) {
        StringBuilder sb = new StringBuilder(" SELECT c.endereco ");
        sb.append(" FROM ScpiWsConfig c ");
        sb.append(" WHERE c.tipo = :tipo ");

        try {
            // A null tipo throws NullPointerException at getId before the query runs. A tipo with
            // no row yields null through the catch below.
            return em.createQuery(sb.toString(), String.class).setParameter("tipo", tipo.getId()).getSingleResult();
        } catch (NoResultException ex) {
            return null;
        }
    }

    public boolean hasByTipo(Integer tipo) {
        StringBuilder sb = new StringBuilder(" SELECT COUNT(c.id) ");
        sb.append(" FROM ScpiWsConfig c ");
        sb.append(" WHERE c.tipo = :tipo ");

        Long qtd = em.createQuery(sb.toString(), Long.class).setParameter("tipo", tipo).getSingleResult();

        // COUNT always returns one row, so the result is true exactly when at least one config has
        // this tipo.
        return qtd != null && qtd > 0;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void save(ScpiWsConfig config) {
        if (config.getId() == null) {
            // A null id marks a new entity. The generator's value is narrowed with intValue before
            // persist.
            config.setId(genIdService.getNext("GEN_SCPI_WS_CONFIG").intValue());
            em.persist(config);
        } else {
            // merge copies the state onto a managed instance, and the passed object itself stays
            // unmanaged.
            em.merge(config);
        }
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void delete(ScpiWsConfig config) {
        // Only the id of the passed config is used, and getReference can avoid loading the row
        // before it is removed.
        em.remove(em.getReference(ScpiWsConfig.class, config.getId()));
    }

}
