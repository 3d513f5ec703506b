/*
 * Builds the ceiling-body (órgão do teto) data for one entity in a single constructor-expression
 * query. TCE-MG values are preferred, and the entity's own identifier and name fill in when those
 * are null. The class-level attribute gives every method the default required transaction.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg;

import br.com.zalleto.sip.persistence.vo.OrgaoDoTetoVO;
import br.com.zalleto.sipweb.api.tribunal.mg.OrgaoTetoService;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
@TransactionAttribute
public class OrgaoTetoServiceImpl implements OrgaoTetoService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @Override
    public OrgaoDoTetoVO find(String codigo) {
        final String className = OrgaoDoTetoVO.class.getName();
        final String ql = new StringBuilder()
                .append("select new ").append(className).append("(coalesce(tce.cnpjOrgaoTeto, e.identificador), ")
                .append("coalesce(tce.nomeOrgaoTeto, e.nome),")
                .append("coalesce(e.calculo.basePrefeito, 0.0),")
                .append("tce.numeroDocumentoLeiTeto, ")
                .append("tce.dataLeiTeto, ")
                .append("tce.codigoTetoRem) ")
                .append("from EntidadeTceMg tce ")
                .append("left join tce.entidade e ")
                .append("where e.codigo = :entidadeCodigo ")
                .toString();
        // When no settings row exists, getSingleResult throws NoResultException, which is not
        // caught here.
        return em.createQuery(ql, OrgaoDoTetoVO.class)
                .setParameter("entidadeCodigo", codigo)
                .getSingleResult();
    }
}
