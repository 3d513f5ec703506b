/*
 * Reads employer entities by primary key. The reduced form comes from a constructor-expression
 * query, and the court-of-accounts settings are found under the same entity code and must exist.
 */
package br.com.zalleto.sip.business.impl;

import br.com.zalleto.sip.business.api.CadastroEntidadeService;
import br.com.zalleto.sip.persistence.entity.Entidade;
import br.com.zalleto.sip.persistence.vo.EntidadeMinVo;
import java.util.List;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
public class CadastroEntidadeServiceImpl implements CadastroEntidadeService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @Override
    public Entidade getEntidadeByCodigo(String codigo) {
        // em.find refuses a null key, so a null code is answered here with null instead.
        return codigo == null ? null : em.find(Entidade.class, codigo);
    }

    @Override
    public EntidadeMinVo getEntidadeMinByCodigo(String codigo) {
        // Reads only four columns into a value object rather than a managed entity, so changes
        // made to the result are never saved.
        List<EntidadeMinVo> list = em.createQuery("SELECT NEW br.com.zalleto.sip.persistence.vo.EntidadeMinVo(e.codigo, e.nome, e.identificador, e.tipo) "
                + "FROM Entidade e WHERE e.codigo = :codigo", EntidadeMinVo.class)
                .setParameter("codigo", codigo).getResultList();
        // The code is the key, so there is at most one row; a null code matches no row and gives
        // null.
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public Entidade getEntidade001() {
        return getEntidadeByCodigo(CODIGO_ENTIDADE_001);
    }

    @Override
    public br.com.zalleto.sip.persistence.entity.EntidadeTceMg getTribunalContasMg(String entidadeCodigo)
            throws br.com.zalleto.sip.business.util.exception.BusinessException {
        // A null code short-circuits for the same reason as in getEntidadeByCodigo.
        br.com.zalleto.sip.persistence.entity.EntidadeTceMg tce = entidadeCodigo == null ? null
                : em.find(br.com.zalleto.sip.persistence.entity.EntidadeTceMg.class, entidadeCodigo);
        if (tce == null) {
            // The entity code is attached as context so the message can say which entity lacks
            // settings.
            throw new br.com.zalleto.sip.business.util.exception.BusinessException(
                    "Parâmetros para o Tribunal de Contas de Minas Gerais não Informados na Entidade")
                    .addContextValue("Entidade", entidadeCodigo);
        }
        return tce;
    }
}
