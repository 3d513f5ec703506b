/*
 * Saves complementary-payroll events, using the caller's isNew flag rather than the id to choose
 * between insert and update.
 */
package br.com.zalleto.sip.business.impl;

import br.com.zalleto.sip.business.api.CadastroEventoFolhaComplementarService;
import br.com.zalleto.sip.business.api.GenIdService;
import br.com.zalleto.sip.persistence.entity.EventoFolhaComplementar;
import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
public class CadastroEventoFolhaComplementarServiceImpl implements CadastroEventoFolhaComplementarService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;
    @EJB
    private GenIdService genIdService;

    @Override
    public EventoFolhaComplementar saveEventoFolhaComplementar(EventoFolhaComplementar evento, boolean isNew) {
        if (isNew) {
            // A new event always gets a fresh id, overwriting any id already set, and the
            // persisted object itself is returned.
            evento.setId(genIdService.getNext("GEN_EVENTO_FOLHA_COMPLEMENTAR").intValue());
            em.persist(evento);
            return evento;
        }
        // merge returns a managed copy, while the argument stays detached.
        return em.merge(evento);
    }
}
