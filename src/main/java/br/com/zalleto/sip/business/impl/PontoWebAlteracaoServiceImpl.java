/*
 * Stores changes to a web time-clock record (PontoWebAlteracao). Each change is linked to its
 * PontoWeb and, if not yet set, to the Ponto of the same entity, registro and reference date. Also
 * finds the registro of a worker's responsável through the worker's subdivisão.
 */
package br.com.zalleto.sip.business.impl;

import br.com.zalleto.sip.business.api.GenIdService;
import br.com.zalleto.sip.business.api.PontoWebAlteracaoService;
import br.com.zalleto.sip.persistence.entity.Ponto;
import br.com.zalleto.sip.persistence.entity.PontoWeb;
import br.com.zalleto.sip.persistence.entity.PontoWebAlteracao;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import java.util.List;
import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
public class PontoWebAlteracaoServiceImpl implements PontoWebAlteracaoService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;
    @EJB
    private GenIdService genIdService;

    @Override
    public PontoWebAlteracao save(PontoWebAlteracao alteracao, PontoWeb pontoWeb) {
        alteracao.setPontoWeb(pontoWeb);
        if (alteracao.getPonto() == null) {
            // Looked up only when the caller left ponto unset; if no day matches, ponto stays null
            // rather than failing.
            List<Ponto> dias = em.createQuery("SELECT p FROM Ponto p WHERE p.entidadeCodigo = :entidade "
                    + "AND p.registro = :registro AND p.data = :data", Ponto.class)
                    .setParameter("entidade", pontoWeb.getEntidadeCodigo())
                    .setParameter("registro", pontoWeb.getRegistro())
                    .setParameter("data", pontoWeb.getDataReferencia())
                    .getResultList();
            alteracao.setPonto(dias.isEmpty() ? null : dias.get(0));
        }
        // A null id marks a new row: it takes the next GEN_PONTO_WEB_ALTERACAO value and the
        // passed instance becomes managed. Otherwise merge returns a managed copy, so callers must
        // use the returned object.
        if (alteracao.getId() == null) {
            alteracao.setId(genIdService.getNext("GEN_PONTO_WEB_ALTERACAO").intValue());
            em.persist(alteracao);
            return alteracao;
        }
        return em.merge(alteracao);
    }

    @Override
    public String findRegistroResponsavelBy(TrabalhadorPK trabalhadorPK) {
        // Inner joins mean that a worker without a subdivisão, or a subdivisão without a
        // responsável, gives no row and so null.
        List<String> registros = em.createQuery("SELECT r.trabalhadorPK.registro FROM Trabalhador t "
                + "JOIN t.subdivisao s JOIN s.responsavel r WHERE t.trabalhadorPK = :pk", String.class)
                .setParameter("pk", trabalhadorPK)
                .getResultList();
        return registros.isEmpty() ? null : registros.get(0);
    }
}
