/*
 * Reads and maintains occurrence types and their links to a worker's day records. Lookups find
 * types by key, by exact case-insensitive name or by partial match on code plus name, or list all
 * of them ordered by id. Another lookup returns every link in one reference period for one worker,
 * and an existence check tests for a given type on a given day. Reads run without a transaction,
 * while the two write methods require one.
 */
package br.com.zalleto.sipweb.impl.trabalhador.pontoWeb;

import br.com.zalleto.sip.persistence.entity.Ponto;
import br.com.zalleto.sip.persistence.entity.PontoTipoOcorrencia;
import br.com.zalleto.sip.persistence.entity.TipoOcorrencia;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sipweb.api.trabalhador.pontoWeb.PontoTipoOcorrenciaService;
import br.com.zalleto.sipweb.vo.ReferenciaManutencaoBatidasVo;

import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class PontoTipoOcorrenciaServiceImpl implements PontoTipoOcorrenciaService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    /**
     * The worker is matched by its entity code and registration number separately, not by the
     * whole key. The WHERE conditions on the joined record exclude links without one, so the left
     * join acts like an inner join. Each link's occurrence type is fetched in the same query.
     */
    @Override
    public List<PontoTipoOcorrencia> getPontoTipoOcorrencias(ReferenciaManutencaoBatidasVo referencia, TrabalhadorPK pkTrabalhador) {
        String ql = "select po from PontoTipoOcorrencia po "
                + "left join po.ponto pt "
                + "left join fetch po.tipoOcorrencia "
                + "where pt.referenciaCodigo = :referenciaCodigo and pt.entidadeCodigo = :entidadeCodigo and pt.registro = :registro ";

        return em.createQuery(ql, PontoTipoOcorrencia.class)
                .setParameter("referenciaCodigo", referencia.getCodigo())
                .setParameter("entidadeCodigo", pkTrabalhador.getEntidade())
                .setParameter("registro", pkTrabalhador.getRegistro())
                .getResultList();
    }

    @Override
    public TipoOcorrencia getTipoOcorrenciaByCodigo(Integer tipoOcorrenciaCodigo) {
        return em.find(TipoOcorrencia.class, tipoOcorrenciaCodigo);
    }

    /**
     * The name matches in full, ignoring case. No match gives null, and more than one match makes
     * getSingleResult throw.
     */
    @Override
    public TipoOcorrencia getTipoOcorrenciaByNome(String nome) {
        try {
            String ql = "select to from TipoOcorrencia to "
                    + "where lower(to.nome) = lower(:nome)";

            return em.createQuery(ql, TipoOcorrencia.class)
                    .setParameter("nome", nome)
                    .getSingleResult();
        } catch (NoResultException nre) {
            return null;
        }
    }

    /**
     * The id's text and the name are joined before a case-insensitive substring match. For
     * example, id 12 with name "Falta" becomes "12falta", so "12", "falta" and even "2f" all match
     * it.
     */
    @Override
    public List<TipoOcorrencia> getTipoOcorrenciaByCodigoOrNome(String codigoOrNome) {
        String ql = "select to from TipoOcorrencia to "
                + "where lower(concat(cast(to.id as string), to.nome)) like lower(concat('%', :codigoOrNome, '%'))";

        return em.createQuery(ql, TipoOcorrencia.class).setParameter("codigoOrNome", codigoOrNome).getResultList();
    }

    @Override
    public List<TipoOcorrencia> getTiposOcorrencia() {
        return em.createQuery("SELECT o FROM TipoOcorrencia o ORDER BY o.id", TipoOcorrencia.class).getResultList();
    }

    /**
     * getSingleResult never returns null, so the comparison is true whenever one link exists. No
     * link is caught and reported as false.
     */
    @Override
    public boolean existsTipoOcorrenciaInPonto(TipoOcorrencia tipoOcorrencia, Ponto ponto) {
        try {
            return em.createQuery("SELECT pto FROM PontoTipoOcorrencia pto WHERE pto.ponto = :ponto and pto.tipoOcorrencia = :tipoOcorrencia", PontoTipoOcorrencia.class)
                    .setParameter("tipoOcorrencia", tipoOcorrencia)
                    .setParameter("ponto", ponto)
                    .getSingleResult() != null;
        } catch (NoResultException e) {
            return false;
        }
    }

    /**
     * REQUIRED overrides the class default because persisting needs an active transaction.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void save(PontoTipoOcorrencia pontoTipoOcorrencia) {
        em.persist(pontoTipoOcorrencia);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void delete(PontoTipoOcorrencia pontoTipoOcorrencia) {
        em.createQuery("delete PontoTipoOcorrencia po where po = :pontoTipoOcorrencia")
                .setParameter("pontoTipoOcorrencia", pontoTipoOcorrencia)
                .executeUpdate();
    }

}
