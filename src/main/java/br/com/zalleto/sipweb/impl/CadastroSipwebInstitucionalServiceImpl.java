/*
 * Reads, lists, saves and deletes SipwebInstitucional records through the JPA EntityManager,
 * drawing new ids from GenIdService's GEN_SIPWEBINSTITUCIONAL generator. save treats an id of 0 as
 * a new record and otherwise merges or persists depending on whether that id already exists, and
 * getItems returns records ordered by descending id.
 */
package br.com.zalleto.sipweb.impl;

import br.com.zalleto.sip.business.api.GenIdService;
import br.com.zalleto.sip.persistence.entity.SipwebInstitucional;
import br.com.zalleto.sipweb.api.CadastroSipwebInstitucionalService;

import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

@Stateless
public class CadastroSipwebInstitucionalServiceImpl implements CadastroSipwebInstitucionalService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @EJB
    private GenIdService genid;

    @Override
    public SipwebInstitucional getItem(int id) {
        TypedQuery<SipwebInstitucional> query = em.createQuery("SELECT s FROM SipwebInstitucional s where s.id = :id", SipwebInstitucional.class);
        query.setParameter("id", id);
        return query.getSingleResult();
    }

    @Override
    public List<SipwebInstitucional> getItems() {
        TypedQuery<SipwebInstitucional> query = em.createQuery("SELECT s FROM SipwebInstitucional s order by s. id desc", SipwebInstitucional.class);
        return query.getResultList();
    }

    @Override
    public void save(SipwebInstitucional value) {
        SipwebInstitucional find;
        // An id of 0 marks an unsaved record; it receives the next generator value before persist,
        // so the stored id is never 0.
        if (value.getId() == 0) {
            int nextId = genid.getNext("GEN_SIPWEBINSTITUCIONAL").intValue();
            value.setId(nextId);
            em.persist(value);
        } else {
            find = em.find(SipwebInstitucional.class, value.getId());
            if (find != null) {
                find = em.merge(value);
                em.persist(find);
            } else {
                em.persist(value);
            }
        }
    }

    @Override
    public void delete(SipwebInstitucional value) {
        SipwebInstitucional find = em.find(SipwebInstitucional.class, value.getId());
        if (find != null) {
            em.remove(find);
        }
    }

}
