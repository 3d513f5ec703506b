/*
 * Fetches Evento rows of an entity, either by their composite key or, through native SQL on
 * EVENTOS, by classification.
 */
package br.com.zalleto.sip.business.impl;

import br.com.zalleto.sip.business.api.EventoService;
import br.com.zalleto.sip.persistence.entity.Evento;
import br.com.zalleto.sip.persistence.entity.EventoPK;
import java.util.List;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
public class EventoServiceImpl implements EventoService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @Override
    public Evento getEventoByCodigo(String entidade, String codigo) {
        // A null code returns null without touching the database.
        return codigo == null ? null : em.find(Evento.class, new EventoPK(entidade, codigo));
    }

    @Override
    public Evento getByEntidadeAndClassificacao(String entidade, String classificacao) {
        // Several events may share a classification; ordering by CODIGO and keeping one row
        // returns the lowest code, or null when none match.
        List<Evento> l = em.createNativeQuery("SELECT * FROM EVENTOS WHERE EMPRESA = ? AND CLASSIFICACAO = ? ORDER BY CODIGO", Evento.class)
                .setParameter(1, entidade).setParameter(2, classificacao).setMaxResults(1).getResultList();
        return l.isEmpty() ? null : l.get(0);
    }
}
