/*
 * Selects the workers of one entity to report to TCE-MG for a given month, returned as VOs built
 * by a JPQL constructor expression. A worker is included when their position is flagged for
 * sending or has no settings and they were not dismissed before a fixed cutoff date. They must
 * also meet one of three conditions: admitted within the month; changed within the month while in
 * normal situation or dismissed on or after the month start; or, in initial-load mode, admitted
 * before the month end under the same situation rule.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg;

import br.com.zalleto.sip.commons.util.SIPDateUtil;
import br.com.zalleto.sip.persistence.entity.TrabalhadorSituacao;
import br.com.zalleto.sip.persistence.vo.TrabalhadorTceMgVO;
import br.com.zalleto.sipweb.api.tribunal.mg.TrabalhadorTceMgService;

import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class TrabalhadorTceMgServiceImpl implements TrabalhadorTceMgService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @Override
    public List<TrabalhadorTceMgVO> findList(String entidade, String ano, String mes, Boolean cargaInicial) {
        final String className = TrabalhadorTceMgVO.class.getName();
        // The subquery finds the earliest admission among all contracts that share the worker's
        // CPF, applying the same dismissal cutoff. The positional group by leaves out items 8 and
        // 9, which are the min and max aggregates.
        final String jpql = new StringBuilder()
                .append("select new ").append(className).append("(t.matricula, ")
                .append("t.trabalhadorPK.registro, ")
                .append("t.documentosPessoais.cpf, ")
                .append("t.nome, ")
                .append("t.dadosPessoais.caracteristicasFisicas.sexo, ")
                .append("t.dataNascimento, ").append("(")
                .append("\tselect min(_t.dataAdmissao) from Trabalhador _t ")
                .append("\twhere ")
                .append("\t_t.documentosPessoais.cpf = t.documentosPessoais.cpf ")
                .append("\tand (_t.dataDemissao is null or _t.dataDemissao >= '01.01.2013') ")
                .append("), ")
                .append("min(t.dataAdmissao), ").append("max(t.dataHoraAlteracao), ").append("tcet.registroTce) ")
                .append("from Trabalhador t ")
                .append("left join t.cargoAtual ca ")
                .append("left join ca.tceMg tce ")
                .append("left join t.sipMgTrabalhador tcet ")
                .append("where ")
                .append("t.entidade.codigo = :entidadeCodigo ")
                .append("and (tce.enviarTce is null or tce.enviarTce = true)")
                .append("and (t.dataDemissao is null or t.dataDemissao >= '01.01.2013') ")
                .append("and (").append("\t(t.dataAdmissao between :primeiroDiaMes and :ultimoDiaMes) ")
                .append("\tor (").append("\t\tt.dataHoraAlteracao between :primeiroDiaMes and :ultimoDiaMes ")
                .append("\t\tand (t.situacao = :normal or t.dataDemissao >= :primeiroDiaMes)").append("\t) ")
                .append("\tor (").append("\t\t(true = :cargaInicial or true = :cargaInicialLayout2019 )")
                .append("\t\tand t.dataAdmissao < :ultimoDiaMes ")
                .append("\t\tand (t.situacao = :normal or t.dataDemissao >= :primeiroDiaMes)").append("\t) ")
                .append(") ")
                .append("group by 1,2,3,4,5,6,7,10 ")
                .toString();

        // The month bounds are computed from the ano and mes strings, and the range checks use
        // between, which includes both bounds.
        return em.createQuery(jpql, TrabalhadorTceMgVO.class)
                .setParameter("entidadeCodigo", entidade)
                .setParameter("normal", TrabalhadorSituacao.NORMAL.getCodigo())
                .setParameter("primeiroDiaMes", SIPDateUtil.getFirstDateOfMonth(ano, mes))
                .setParameter("ultimoDiaMes", SIPDateUtil.getLastDateOfMonth(ano, mes))
                .setParameter("cargaInicial", cargaInicial)
                .setParameter("cargaInicialLayout2019", ano.equals("2019") && mes.equals("01"))
                .getResultList();
    }
}
