/*
 * Finds a Medico by code in one of two disjoint sets: peritos (perito = 'S') and everyone else.
 * All three public methods go through the private find, and reads run outside any transaction.
 */
package br.com.zalleto.sip.business.impl.afastamento;

import br.com.zalleto.sip.business.afastamento.MedicoService;
import br.com.zalleto.sip.persistence.entity.Medico;
import java.util.List;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class MedicoServiceImpl implements MedicoService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @Override
    public Medico findBy(Integer codigo) {
        return find(codigo, false);
    }

    @Override
    public Medico findPeritoBy(Integer codigo) {
        return find(codigo, true);
    }

    @Override
    public boolean doesExistBy(Integer codigo, boolean perito) {
        return find(codigo, perito) != null;
    }

    private Medico find(Integer codigo, boolean perito) {
        if (codigo == null) {
            return null;
        }
        // The non-perito branch maps a null perito to 'N' through COALESCE, so rows without the
        // flag count as ordinary doctors; e.g. a row with perito null matches findBy(7) but not
        // findPeritoBy(7). Only the first match is kept.
        List<Medico> medicos = em.createQuery("SELECT m FROM Medico m WHERE m.codigo = :codigo AND "
                + (perito ? "m.perito = 'S'" : "COALESCE(m.perito, 'N') <> 'S'"), Medico.class)
                .setParameter("codigo", codigo)
                .getResultList();
        return medicos.isEmpty() ? null : medicos.get(0);
    }
}
