/*
 * Saves and reads web time-clock punches (PontoWeb) keyed by nsr, which is drawn from a generator
 * on first save. A lookup by day, worker and type returns the most recent punch or throws
 * PontoWebNotFoundException.
 */
package br.com.zalleto.sip.business.impl;

import br.com.zalleto.sip.business.api.GenIdService;
import br.com.zalleto.sip.business.api.PontoWebService;
import br.com.zalleto.sip.persistence.entity.PontoWeb;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import java.util.Date;
import java.util.List;
import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
public class PontoWebServiceImpl implements PontoWebService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;
    @EJB
    private GenIdService genIdService;

    @Override
    public PontoWeb save(PontoWeb pontoWeb) {
        // A null nsr means a new punch. flush sends the insert at once, so database errors surface
        // inside this call and not at commit.
        if (pontoWeb.getNsr() == null) {
            pontoWeb.setNsr(genIdService.getNext("GEN_PONTOWEB").intValue());
            em.persist(pontoWeb);
            em.flush();
            return pontoWeb;
        }
        // merge returns the managed copy, not the argument.
        return em.merge(pontoWeb);
    }

    @Override
    public PontoWeb findBy(Integer nsr) {
        return nsr == null ? null : em.find(PontoWeb.class, nsr);
    }

    @Override
    public PontoWeb findBy(Date dataReferencia, TrabalhadorPK trabalhadorPK, Integer tipo) {
        // trabalhadorPK must not be null; punches that tie on dataHora have no fixed winner.
        List<PontoWeb> pontos = em.createQuery("SELECT pw FROM PontoWeb pw WHERE pw.entidadeCodigo = :entidade AND pw.registro = :registro "
                + "AND pw.dataReferencia = :data AND pw.tipo = :tipo ORDER BY pw.dataHora DESC", PontoWeb.class)
                .setParameter("entidade", trabalhadorPK.getEntidade())
                .setParameter("registro", trabalhadorPK.getRegistro())
                .setParameter("data", dataReferencia)
                .setParameter("tipo", tipo)
                .setMaxResults(1)
                .getResultList();
        // Unlike findBy(nsr), which returns null, an empty result here throws.
        if (pontos.isEmpty()) {
            throw new PontoWebNotFoundException();
        }
        return pontos.get(0);
    }
}
