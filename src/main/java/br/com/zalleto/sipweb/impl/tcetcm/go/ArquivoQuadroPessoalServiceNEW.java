/*
 * Writes the quadro de pessoal file for one TCM-GO órgão and holds two JPQL lookups over the job
 * plans linked to a division. gerar builds an ArquivoQuadroPessoal from the órgão code and the
 * reference period, gives it empty lists for both the cargo rows and the class/level rows, and has
 * it write into the órgão directory. getQuadroPessoal projects one row per cargo, joined to its
 * most recent alteration. getQuadroPessoalClasseNivel projects class, level and salary rows. Both
 * lookups are scoped by a DivisaoPK and use the injected EntityManager.
 */
package br.com.zalleto.sipweb.impl.tcetcm.go;

import br.com.zalleto.sip.business.impl.go.tcm.TcmgoFormatter;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoHelper;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoReferencia;
import br.com.zalleto.sip.business.impl.go.tcm.arquivos.ArquivoQuadroPessoal;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.persistence.entity.DivisaoPK;
import br.com.zalleto.sip.persistence.vo.go.tcm.OrgaoTcmgo;
import br.com.zalleto.sip.persistence.vo.go.tcm.QuadroPessoalClasseNivelVO;
import br.com.zalleto.sip.persistence.vo.go.tcm.QuadroPessoalVO;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

/**
 * NOT_SUPPORTED makes the container suspend any caller transaction, so the queries here run
 * outside one.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class ArquivoQuadroPessoalServiceNEW {

    /**
     * Injected by the container for the sipwebPU unit; it is the only state the query methods
     * share.
     */
    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    /**
     * orgaoTcmgo must not be null because its code is read directly. IOException and
     * BusinessExceptionList propagate from gerarArquivo.
     */
    public void gerar(TcmgoReferencia referencia, Path orgaoDirectory, OrgaoTcmgo orgaoTcmgo, TcmgoHelper helper) throws IOException, BusinessExceptionList {

        TcmgoFormatter formatter = new TcmgoFormatter();

        // The setters fill the builder before gerarArquivo reads them. Both collections passed
        // here are new, empty ArrayLists.
        new ArquivoQuadroPessoal(formatter, helper)
                .orgao(orgaoTcmgo.getCodigo())
                .referencia(referencia)
                .quadrosPessoais(new ArrayList<>())
                .classesNiveis(new ArrayList<>())
                .gerarArquivo(orgaoDirectory);

    }

    /**
     * Builds a constructor-expression query, so each result is a QuadroPessoalVO whose constructor
     * arguments must match the select list in order and type.
     */
    private List<QuadroPessoalVO> getQuadroPessoal(DivisaoPK divisaoPK, TcmgoReferencia referencia) {

        String className = QuadroPessoalVO.class.getName();

        // Total vacancies add four counts, each coalesced to 0, so a null never turns the sum into
        // null: 3, null, 2 and null give 5. Every join is a left join from PlanoCargosDivisao, so
        // plan links without an alteration still appear. Those links are kept by the h.cargoCodigo
        // is null branch; otherwise only the alteration with the cargo's latest date passes. Cargo
        // code '0000' is excluded, and distinct removes identical projected rows.
        String jpql = new StringBuilder()
                .append("select distinct new ").append(className).append("(")
                .append("c.cargoPK.codigo, ")
                .append("c.nome, ")
                .append("c.natureza, ")
                .append("c.classificacaoAgentePolitico, ")
                .append("(")
                .append("	coalesce(c.vagaCargo, 0) ")
                .append("	+ coalesce(c.vagaFuncao, 0) ")
                .append("	+ coalesce(c.vagaEmprego, 0) ")
                .append("	+ coalesce(c.vagaContrato, 0) ")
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
                .append("from PlanoCargosDivisao pcd ")
                .append("left join pcd.divisao d ")
                .append("left join pcd.planoCargo pc ")
                .append("left join pc.planoCargosCargoList pcc ")
                .append("left join pcc.cargo c ")
                .append("left join c.instrucaoExigida i ")
                .append("left join c.alteracoes h ")
                .append("where d.divisaoPK = :divisaoPK ")
                .append("and (h.cargoCodigo is null ")
                .append("	or h.data = (select max(_h.data) from CargoAlteracao _h where _h.cargo = h.cargo) ")
                .append(")")
                .append("and (")
                .append("	(true = :cargaInicial) ")
                .append("	or (h.data between :dataBase and :dataAte) ")
                .append("	or (c.extincao.data between :dataBase and :dataAte)")
                .append("	or (c.criacao.data between :dataBase and :dataAte) ")
                .append(")")
                .append("and c.cargoPK.codigo <> '0000'")
                .toString();

        // cargaInicial is bound to true, so the "true = :cargaInicial" alternative always holds
        // and the period dates bound here never narrow the result.
        return em.createQuery(jpql, QuadroPessoalVO.class)
                .setParameter("dataBase", referencia.getDataInicio())
                .setParameter("dataAte", referencia.getDataFim())
                .setParameter("cargaInicial", true)
                .setParameter("divisaoPK", divisaoPK)
                .getResultList();
    }

    /**
     * Projects órgão code, cargo code, class, level and salary value for each cargo in the
     * division's plans. The left joins keep a plan cargo that has no salary level, with null level
     * and value.
     */
    private List<QuadroPessoalClasseNivelVO> getQuadroPessoalClasseNivel(DivisaoPK divisaoPK) {

        String className = QuadroPessoalClasseNivelVO.class.getName();

        // The only extra filter is a non-null cargoCodigo, which drops plan rows whose left join
        // reached no cargo.
        String jpql = new StringBuilder()
                .append("select distinct new ").append(className).append("(")
                .append("dgo.codigoOrgao, ")
                .append("pcc.cargoCodigo, ")
                .append("pcc.classe, ")
                .append("cs.nivel, ")
                .append("sa.valor)")
                .append("from PlanoCargosDivisao pcd ")
                .append("left join pcd.divisao d ")
                .append("left join d.tcmgo dgo ")
                .append("left join pcd.planoCargo pc ")
                .append("left join pc.planoCargosCargoList pcc ")
                .append("left join pcc.cargoSalarioList cs ")
                .append("left join cs.salario sa ")
                .append("where d.divisaoPK = :divisaoPK ")
                .append("and pcc.cargoCodigo is not null ")
                .toString();

        return em.createQuery(jpql, QuadroPessoalClasseNivelVO.class)
                .setParameter("divisaoPK", divisaoPK)
                .getResultList();
    }

}
