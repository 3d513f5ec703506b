/*
 * Looks up the risk factors of one workplace environment, with their EPIs loaded in the same
 * query, through the sipwebPU persistence unit.
 */
package br.com.zalleto.sipweb.impl;

import br.com.zalleto.sip.persistence.entity.AmbienteTrabalhoFatorRisco;
import br.com.zalleto.sip.persistence.entity.AmbienteTrabalhoPK;
import br.com.zalleto.sipweb.api.AmbienteTrabalhoService;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

@Stateless
public class AmbienteTrabalhoServiceImpl implements AmbienteTrabalhoService {
    
    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @Override
    public List<AmbienteTrabalhoFatorRisco> fatoresRiscoAndEpiByAmbiente(AmbienteTrabalhoPK pk) {
        // The fetch join yields one row per EPI, so DISTINCT folds them back to one object per
        // risk factor; LEFT keeps factors that have no EPI.
        String jpql = "SELECT DISTINCT fr FROM AmbienteTrabalhoFatorRisco fr "
                + "LEFT JOIN FETCH fr.epis "
                + "WHERE fr.pk.entidade = :entidade and fr.pk.ambienteTrabalhoCodigo = :codAmbTrab";
        TypedQuery<AmbienteTrabalhoFatorRisco> query = em.createQuery(jpql, AmbienteTrabalhoFatorRisco.class);
        query.setParameter("entidade", pk.getEntidade());
        query.setParameter("codAmbTrab", pk.getCodigo());
        List<AmbienteTrabalhoFatorRisco> result = query.getResultList();

        // An empty result comes back as null, not as an empty list, so callers must check for
        // null.
        return result.isEmpty() ? null : result;
    }

}
