/*
 * Writes one organ's staff-table file for a reference period. gerar runs two read-only JPQL
 * queries by organ code. The first lists the cargos in the entity's plans, and the second lists
 * their class, level and salary values. Both lists go to ArquivoQuadroPessoal together with the
 * organ code, the reference, a new formatter and the caller's TcmgoHelper.
 */
package br.com.zalleto.sipweb.impl.tcetcm.go;

import br.com.zalleto.sip.business.impl.go.tcm.TcmgoFormatter;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoHelper;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoReferencia;
import br.com.zalleto.sip.business.impl.go.tcm.arquivos.ArquivoQuadroPessoal;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.persistence.vo.go.tcm.OrgaoTcmgo;
import br.com.zalleto.sip.persistence.vo.go.tcm.QuadroPessoalClasseNivelVO;
import br.com.zalleto.sip.persistence.vo.go.tcm.QuadroPessoalVO;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class ArquivoQuadroPessoalService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    public void gerar(TcmgoReferencia referencia, Path orgaoDirectory, OrgaoTcmgo orgaoTcmgo, TcmgoHelper helper) throws IOException, BusinessExceptionList {
        TcmgoFormatter formatter = new TcmgoFormatter();
        // The builder arguments are evaluated in chain order, so both queries have finished before
        // gerarArquivo is called.
        new ArquivoQuadroPessoal(formatter, helper)
                .orgao(orgaoTcmgo.getCodigo())
                .referencia(referencia)
                .quadrosPessoais(getQuadroPessoal(orgaoTcmgo.getCodigo(), referencia))
                .classesNiveis(getQuadroPessoalClasseNivel(orgaoTcmgo.getCodigo()))
                .gerarArquivo(orgaoDirectory);
    }

    /**
     * Lists each cargo in the organ's plans. Total vacancies are the sum of the four vaga columns
     * with nulls counted as 0; for example 3, null, 2 and null give 5. Alterations are reduced to
     * each cargo's latest one, and a cargo with no alterations is kept through the null test.
     * Cargo code '0000' is excluded.
     */
    private List<QuadroPessoalVO> getQuadroPessoal(String codigoOrgao, TcmgoReferencia referencia) {
        final String className = QuadroPessoalVO.class.getName();
        final String ql = new StringBuilder().append("select distinct new " + className + "(")
                .append("c.cargoPK.codigo, ")
                .append("c.nome, ")
                .append("c.natureza, ")
                .append("c.classificacaoAgentePolitico, ")
                .append("(")
                .append("\tcoalesce(c.vagaCargo, 0) ")
                .append("\t+ coalesce(c.vagaFuncao, 0) ")
                .append("\t+ coalesce(c.vagaEmprego, 0) ")
                .append("\t+ coalesce(c.vagaContrato, 0) ")
                .append("), ")
                .append("c.horasSemanal, ")
                .append("i.rais, ")
                .append("c.dedicacaoExclusiva, ")
                .append("c.cbo, ")
                .append("c.criacao.numeroDocumento, ")
                .append("c.criacao.data, ")
                .append("h.numeroDocumento, ")
                .append("c.extincao.numeroDocumento, ")
                .append("c.extincao.data) ")
                .append("from PlanoCargo pc ")
                .append("left join pc.entidade e ")
                .append("left join pc.planoCargosCargoList pcc ")
                .append("left join pcc.cargo c ")
                .append("left join c.instrucaoExigida i ")
                .append("left join c.alteracoes h ")
                .append("left join e.tcmGo etc ")
                .append("where etc.codigoOrgao = :codigoOrgao ")
                .append("and (h.cargoCodigo is null ")
                .append("\tor h.data = (select max(_h.data) from CargoAlteracao _h where _h.cargo = h.cargo) ")
                .append(")")
                .append("and (")
                .append("\t(true = :cargaInicial) ")
                .append("\tor (h.data between :dataBase and :dataAte) ")
                .append("\tor (c.extincao.data between :dataBase and :dataAte)")
                .append("\tor (c.criacao.data between :dataBase and :dataAte) ")
                .append(")")
                .append("and c.cargoPK.codigo <> '0000'")
                .toString();

        // cargaInicial is bound to true, so the true = :cargaInicial branch always holds and the
        // three date-range conditions do not narrow the result. dataBase and dataAte are still
        // bound because the query text references them.
        return em.createQuery(ql, QuadroPessoalVO.class)
                .setParameter("dataBase", referencia.getDataInicio())
                .setParameter("dataAte", referencia.getDataFim())
                .setParameter("cargaInicial", true)
                .setParameter("codigoOrgao", codigoOrgao)
                .getResultList();
    }

    /**
     * Lists class, level and salary value for each cargo of the organ's plans, with no date
     * filter. Plan links without a cargo code are excluded. Through the left joins, a cargo with
     * no salary rows still appears, with null level and value.
     */
    private List<QuadroPessoalClasseNivelVO> getQuadroPessoalClasseNivel(String codigoOrgao) {
        final String className = QuadroPessoalClasseNivelVO.class.getName();
        final String ql = new StringBuilder().append("select distinct new " + className + "(")
                .append("etc.codigoOrgao, ")
                .append("pcc.cargoCodigo, ")
                .append("pcc.classe, ")
                .append("cs.nivel, ")
                .append("sa.valor)")
                .append("from PlanoCargo pc ")
                .append("left join pc.entidade e ")
                .append("left join e.tcmGo etc ")
                .append("left join pc.planoCargosCargoList pcc ")
                .append("left join pcc.cargoSalarioList cs ")
                .append("left join cs.salario sa ")
                .append("where etc.codigoOrgao = :codigoOrgao and pcc.cargoCodigo is not null")
                .toString();

        return em.createQuery(ql, QuadroPessoalClasseNivelVO.class)
                .setParameter("codigoOrgao", codigoOrgao)
                .getResultList();
    }
}
