/*
 * Finds Referencia rows by entity, month, year and type code, returning either all of them ordered
 * by codigo or just the first.
 */
package br.com.zalleto.sip.business.impl;

import br.com.zalleto.sip.business.api.ReferenciaService;
import br.com.zalleto.sip.persistence.entity.Referencia;
import java.util.List;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
public class ReferenciaServiceImpl implements ReferenciaService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @Override
    public Referencia findBy(String entidadeCodigo, String mes, String ano, String referenciaTipoCodigo) {
        // Returns the row with the lowest codigo among the matches, or null when there are none.
        List<Referencia> list = findListBy(entidadeCodigo, mes, ano, referenciaTipoCodigo);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public List<Referencia> findListBy(String entidadeCodigo, String mes, String ano, String referenciaTipoCodigo) {
        // The parameters come as mes then ano, unlike isReferenciaEncerrada, which takes ano
        // first. When nothing matches, the result is an empty list.
        return em.createQuery("SELECT r FROM Referencia r WHERE r.entidadeCodigo = :entidade AND r.mesCodigo = :mes "
                + "AND r.ano = :ano AND r.tipo = :tipo ORDER BY r.codigo", Referencia.class)
                .setParameter("entidade", entidadeCodigo)
                .setParameter("mes", mes)
                .setParameter("ano", ano)
                .setParameter("tipo", referenciaTipoCodigo)
                .getResultList();
    }
}
