/*
 * Builds a TCM-GO budget-unit export for one division and writes it to the given directory. The
 * entry point gerar reads one reference month and year and the division key, then runs a series of
 * read-only JPQL queries. The queries cover budget units, expense-authorizing managers, accounting
 * officers, internal-control officers and legal officers, and each feeds one setter of the
 * ArquivoUnidadesOrcamentarias builder. Each query turns its rows into a value object through a
 * JPQL constructor expression. The accounting and legal lists each join three queries whose
 * filters do not overlap, one per kind of responsible party.
 */
package br.com.zalleto.sipweb.impl.tcetcm.go;

import br.com.zalleto.sip.business.impl.go.tcm.TcmgoFormatter;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoReferencia;
import br.com.zalleto.sip.business.impl.go.tcm.arquivos.ArquivoUnidadesOrcamentarias;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.persistence.entity.DivisaoPK;
import br.com.zalleto.sip.persistence.vo.go.tcm.GestorOrdenadorDespesaVO;
import br.com.zalleto.sip.persistence.vo.go.tcm.OrgaoTcmgo;
import br.com.zalleto.sip.persistence.vo.go.tcm.ResponsavelContabilidadeVO;
import br.com.zalleto.sip.persistence.vo.go.tcm.ResponsavelControleInternoVO;
import br.com.zalleto.sip.persistence.vo.go.tcm.ResponsavelSetorJuridicoVO;
import br.com.zalleto.sip.persistence.vo.go.tcm.UnidadeOrcamentariaVO;

import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedList;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

/**
 * Runs without a container transaction, so every query here only reads, and no entity changes made
 * in these methods would be committed by the container.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class ArquivoUnidadeOrcamentariaServiceNEW {

    /**
     * Container-managed entity manager for the sipwebPU unit. It is shared by every query method
     * and only used to create and run JPQL queries.
     */
    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    /**
     * Every list is loaded while the builder arguments are evaluated, from top to bottom, before
     * gerarArquivo writes anything to orgaoDirectory. A failing query therefore stops the call
     * before any file is written. Each DivisaoPK built here uses the same entity and division
     * codes from orgaoTcmgo, so all sections describe one division. Integer.parseInt throws
     * NumberFormatException if the reference month or year is not a plain integer string.
     */
    public void gerar(TcmgoReferencia referencia, Path orgaoDirectory, OrgaoTcmgo orgaoTcmgo) throws IOException, BusinessExceptionList {
        TcmgoFormatter formatter = new TcmgoFormatter();
        // Builder calls can come in any order here because each one only stores its list, while
        // gerarArquivo is called last to produce the output.
        new ArquivoUnidadesOrcamentarias(formatter)
                .referencia(referencia)
                .unidadesOrcamentarias(getUnidadesOrcamentarias(new DivisaoPK(orgaoTcmgo.getCodigoEntidade(), orgaoTcmgo.getCodigoDivisao()), Integer.parseInt(referencia.getMes()), Integer.parseInt(referencia.getAno())))
                .gestoresOrdenadoresDespesas(getGestoresOrdenadoresDespesas(new DivisaoPK(orgaoTcmgo.getCodigoEntidade(), orgaoTcmgo.getCodigoDivisao())))
                .responsaveisContabilidade(getResponsaveisContabilidade(new DivisaoPK(orgaoTcmgo.getCodigoEntidade(), orgaoTcmgo.getCodigoDivisao())))
                .responsaveisControlesInternos(getResponsaveisControlesInternos(new DivisaoPK(orgaoTcmgo.getCodigoEntidade(), orgaoTcmgo.getCodigoDivisao())))
                .responsaveisSetoresJuridicos(getResponsaveisSetoresJuridicos(new DivisaoPK(orgaoTcmgo.getCodigoEntidade(), orgaoTcmgo.getCodigoDivisao())))
                .gerarArquivo(orgaoDirectory);
    }

    /**
     * Returns the division as a budget unit only if it has a TCM-GO code and was still active in
     * the reference month. With reference month 3 of year Y, an extinction in month 5 of Y passes
     * through the first branch, and one in month 1 of Y+1 passes through the second. One in month
     * 3 of Y fails because the month test is strictly greater, and one in any month of Y-1 fails
     * both branches.
     */
    private List<UnidadeOrcamentariaVO> getUnidadesOrcamentarias(DivisaoPK divisaoPK, Integer mes, Integer ano) {
        // JPQL constructor expressions need the fully qualified class name, which getName
        // supplies, so renaming or moving the VO class keeps the query valid.
        String className = UnidadeOrcamentariaVO.class.getName();
        // Both subqueries take the highest accident rate and FAP rate over every Vinculo of the
        // division's entity. If the entity has no Vinculo rows, max yields null and coalesce turns
        // it into 0. The inner join on di.tcmgo also drops divisions with no TCM-GO record.
        String ql = new StringBuilder()
                .append("select new ").append(className).append("(diTcm.codigoOrgao, ")
                .append("diTcm.tipoOrgao, ")
                .append("diTcm.codigoTcmgo, ")
                .append("di.nome, ")
                .append("en.rais.cnaeCodigo, ")
                .append("coalesce((select max(vi.taxaAcidente) from Vinculo vi where vi.vinculoPK.entidade = en.codigo), 0), ")
                .append("coalesce((select max(vi.taxaFap) from Vinculo vi where vi.vinculoPK.entidade = en.codigo), 0)) ")
                .append("from Divisao di ")
                .append("join di.tcmgo diTcm ")
                .append("join di.entidade en ")
                .append("where di.divisaoPK = :divisaoPK ")
                .append("and diTcm.codigoTcmgo is not null ")
                .append("and (di.dataExtincao is null or ")
                .append("((EXTRACT(MONTH FROM di.dataExtincao) > :mes and EXTRACT(YEAR FROM di.dataExtincao) = :ano) ")
                .append("or (EXTRACT(YEAR FROM di.dataExtincao) > :ano))) ")
                .toString();
        // The three named parameters must match the placeholders in the string exactly; month and
        // year bind as Integer to compare with the EXTRACT results.
        return em.createQuery(ql, UnidadeOrcamentariaVO.class)
                .setParameter("divisaoPK", divisaoPK)
                .setParameter("mes", mes)
                .setParameter("ano", ano)
                .getResultList();
    }

    /**
     * Starts from the TCM-GO record and left-joins the worker set as expense authorizer. A
     * division whose record has no such worker still yields one row, with the person fields null.
     * Unlike the other queries, there is no test on codigoTcmgo here.
     */
    private List<GestorOrdenadorDespesaVO> getGestoresOrdenadoresDespesas(DivisaoPK divisaoPK) {
        String className = GestorOrdenadorDespesaVO.class.getName();
        // distinct removes identical rows that the left joins could repeat, such as when the
        // schooling join matches more than one row.
        String ql = new StringBuilder()
                .append("select distinct new ").append(className).append("(diTcm.codigoOrgao, ")
                .append("diTcm.codigoTcmgo, ")
                .append("tr.documentosPessoais.cpf, ")
                .append("tr.nome, ")
                .append("tr.cargoAtualCodigo, ")
                .append("tr.dadosPessoais.endereco.logradouro, ")
                .append("tr.dadosPessoais.endereco.numero, ")
                .append("tr.dadosPessoais.endereco.bairro, ")
                .append("tr.dadosPessoais.endereco.cidade, ")
                .append("tr.dadosPessoais.endereco.uf, ")
                .append("tr.dadosPessoais.endereco.cep, ")
                .append("tr.dadosPessoais.telefone.numeroOriginal, ")
                .append("tr.dadosPessoais.email, ")
                .append("it.rais) ")
                .append("from DivisaoTcmgo diTcm ")
                .append("left join diTcm.divisao di ")
                .append("left join diTcm.trabalhadorOrdenadorDespesa tr ")
                .append("left join tr.dadosPessoais.instrucao it ")
                .append("where di.divisaoPK = :divisaoPK ")
                .toString();
        return em.createQuery(ql, GestorOrdenadorDespesaVO.class)
                .setParameter("divisaoPK", divisaoPK)
                .getResultList();
    }

    /**
     * Concatenates the three accounting queries in a fixed order: staff worker, autonomous
     * accountant, then outsourced firm. Each query requires exactly one of the three links to be
     * set and the other two null. As a result, a division with a single link contributes rows from
     * only one query, while one with none, or with two or more, contributes no accounting rows at
     * all.
     */
    private List<ResponsavelContabilidadeVO> getResponsaveisContabilidade(DivisaoPK divisaoPK) {
        List<ResponsavelContabilidadeVO> responsaveis = new LinkedList<>();
        responsaveis.addAll(getTrabalhadorResponsavelDaContabilidade(divisaoPK));
        responsaveis.addAll(getTercerizadoResponsavelDaContabilidadeAutonomo(divisaoPK));
        responsaveis.addAll(getTercerizadoResponsavelDaContabilidadeTomadorDeObra(divisaoPK));
        return responsaveis;
    }

    /**
     * Selects the division's own worker as accountant, only when no autonomous accountant and no
     * firm are linked. It passes sixteen constructor arguments, one fewer than the other two
     * accounting queries, so ResponsavelContabilidadeVO must offer both arities.
     */
    private List<ResponsavelContabilidadeVO> getTrabalhadorResponsavelDaContabilidade(DivisaoPK divisaoPK) {
        String className = ResponsavelContabilidadeVO.class.getName();
        // The worker's current job type fills the seventh position, while the address, phone and
        // e-mail come from the worker's personal data.
        String ql = new StringBuilder()
                .append("select distinct new ").append(className).append("(diTcm.codigoOrgao, ")
                .append("diTcm.codigoTcmgo, ")
                .append("r.documentosPessoais.cpf, ")
                .append("r.nome, ")
                .append("r.documentosPessoais.documentoProfissional.numero, ")
                .append("r.documentosPessoais.documentoProfissional.uf, ")
                .append("r.tipoCargoAtual, ")
                .append("r.dadosPessoais.endereco.logradouro, ")
                .append("r.dadosPessoais.endereco.numero, ")
                .append("r.dadosPessoais.endereco.bairro, ")
                .append("r.dadosPessoais.endereco.cidade, ")
                .append("r.dadosPessoais.endereco.uf, ")
                .append("r.dadosPessoais.endereco.cep, ")
                .append("r.dadosPessoais.telefone.numeroOriginal, ")
                .append("r.dadosPessoais.email, ")
                .append("i.rais) ")
                .append("from Divisao di ")
                .append("left join di.tcmgo diTcm ")
                .append("left join diTcm.trabalhadorContador r ")
                .append("left join diTcm.autonomoContador a ")
                .append("left join diTcm.assessoriaContabil to ")
                .append("left join r.dadosPessoais.instrucao i ")
                .append("where di.divisaoPK = :divisaoPK ")
                .append("and a is null ")
                .append("and to is null ")
                .append("and r is not null ")
                .append("and diTcm.codigoTcmgo is not null ")
                .toString();
        return em.createQuery(ql, ResponsavelContabilidadeVO.class)
                .setParameter("divisaoPK", divisaoPK)
                .getResultList();
    }

    /**
     * Selects the autonomous accountant, only when neither a staff worker nor a firm is linked. It
     * calls the seventeen-argument constructor and fills the seventh and eighth positions with
     * empty strings, where the firm query passes its identifier and name.
     */
    private List<ResponsavelContabilidadeVO> getTercerizadoResponsavelDaContabilidadeAutonomo(DivisaoPK divisaoPK) {
        String className = ResponsavelContabilidadeVO.class.getName();
        // The left joins to the worker and firm exist only so the where clause can require both to
        // be null. Schooling comes from the autonomous accountant's own instrucao link.
        String ql = new StringBuilder()
                .append("select distinct new ").append(className).append("(diTcm.codigoOrgao, ")
                .append("diTcm.codigoTcmgo, ")
                .append("a.cpf, ")
                .append("a.nome, ")
                .append("a.documentoProfissional.numero, ")
                .append("a.documentoProfissional.uf, ")
                .append("'', ")
                .append("'', ")
                .append("a.endereco.logradouro, ")
                .append("a.endereco.numero, ")
                .append("a.endereco.bairro, ")
                .append("a.endereco.cidade, ")
                .append("a.endereco.uf, ")
                .append("a.endereco.cep, ")
                .append("a.telefone.numeroOriginal, ")
                .append("a.email, ")
                .append("i.rais) ")
                .append("from Divisao di ")
                .append("left join di.tcmgo diTcm ")
                .append("left join diTcm.assessoriaContabil to ")
                .append("left join diTcm.trabalhadorContador r ")
                .append("left join diTcm.autonomoContador a ")
                .append("left join a.instrucao i ")
                .append("where di.divisaoPK = :divisaoPK ")
                .append("and diTcm.codigoTcmgo is not null ")
                .append("and a is not null ")
                .append("and r is null ")
                .append("and to is null")
                .toString();
        return em.createQuery(ql, ResponsavelContabilidadeVO.class)
                .setParameter("divisaoPK", divisaoPK)
                .getResultList();
    }

    /**
     * Selects an outsourced firm as the accounting party, only when no worker or autonomous
     * accountant is linked. Personal document, phone and e-mail come from the firm's responsavel,
     * while the address comes from the firm itself. An empty string takes the last position, where
     * the other queries pass the schooling code.
     */
    private List<ResponsavelContabilidadeVO> getTercerizadoResponsavelDaContabilidadeTomadorDeObra(DivisaoPK divisaoPK) {
        String className = ResponsavelContabilidadeVO.class.getName();
        // Uses the same seventeen-argument constructor as the autonomous query, with the firm's
        // identificador and nome in the seventh and eighth positions.
        String ql = new StringBuilder()
                .append("select distinct new ").append(className).append("(diTcm.codigoOrgao, ")
                .append("diTcm.codigoTcmgo, ")
                .append("to.responsavel.cpf, ")
                .append("to.responsavel.nome, ")
                .append("to.responsavel.documentoProfissional.numero, ")
                .append("to.responsavel.documentoProfissional.uf, ")
                .append("to.identificador, ")
                .append("to.nome, ")
                .append("to.endereco.logradouro, to.endereco.numero, ")
                .append("to.endereco.bairro, to.endereco.cidade, ")
                .append("to.endereco.uf, to.endereco.cep, ")
                .append("to.responsavel.telefone.numeroOriginal, ")
                .append("to.responsavel.email, ")
                .append("'') ")
                .append("from Divisao di ")
                .append("left join di.tcmgo diTcm ")
                .append("left join diTcm.assessoriaContabil to ")
                .append("left join diTcm.trabalhadorContador r ")
                .append("left join diTcm.autonomoContador a ")
                .append("where di.divisaoPK = :divisaoPK ")
                .append("and diTcm.codigoTcmgo is not null ")
                .append("and a is null ")
                .append("and r is null ")
                .append("and to is not null")
                .toString();
        return em.createQuery(ql, ResponsavelContabilidadeVO.class)
                .setParameter("divisaoPK", divisaoPK)
                .getResultList();
    }

    /**
     * A single query covers internal control, with no outsourced alternatives. Because the worker
     * join is a left join with no not-null test, a division that has a TCM-GO code but no
     * internal-control worker still yields a row whose person fields are null.
     */
    private List<ResponsavelControleInternoVO> getResponsaveisControlesInternos(DivisaoPK divisaoPK) {
        String className = ResponsavelControleInternoVO.class.getName();
        String ql = new StringBuilder()
                .append("select distinct new ").append(className).append("(diTcm.codigoOrgao, ")
                .append("diTcm.codigoTcmgo, ")
                .append("r.documentosPessoais.cpf, ")
                .append("r.nome, ")
                .append("r.dadosPessoais.endereco.logradouro, ")
                .append("r.dadosPessoais.endereco.numero, ")
                .append("r.dadosPessoais.endereco.bairro, ")
                .append("r.dadosPessoais.endereco.cidade, ")
                .append("r.dadosPessoais.endereco.uf, ")
                .append("r.dadosPessoais.endereco.cep, ")
                .append("r.dadosPessoais.telefone.numeroOriginal, ")
                .append("r.dadosPessoais.email, ")
                .append("i.rais) ")
                .append("from Divisao di ")
                .append("left join di.tcmgo diTcm ")
                .append("left join diTcm.trabalhadorControleInterno r ")
                .append("left join r.dadosPessoais.instrucao i ")
                .append("where di.divisaoPK = :divisaoPK ")
                .append("and diTcm.codigoTcmgo is not null ")
                .toString();
        return em.createQuery(ql, ResponsavelControleInternoVO.class)
                .setParameter("divisaoPK", divisaoPK)
                .getResultList();
    }

    /**
     * Mirrors the accounting assembly for legal officers, in the same order of staff worker,
     * autonomous lawyer, then outsourced firm. Each query again requires exactly one of the three
     * links and the other two to be null, so at most one source adds rows for a division.
     */
    private List<ResponsavelSetorJuridicoVO> getResponsaveisSetoresJuridicos(DivisaoPK divisaoPK) {
        List<ResponsavelSetorJuridicoVO> responsaveis = new LinkedList<>();
        responsaveis.addAll(getTrabalhadorResponsavelDoJuridico(divisaoPK));
        responsaveis.addAll(getTercerizadoDoJuridicoAutonomo(divisaoPK));
        responsaveis.addAll(getTercerizadoDoJuridicoTomadorDeObra(divisaoPK));
        return responsaveis;
    }

    /**
     * Selects the staff lawyer, only when no autonomous lawyer and no firm are linked. It passes
     * fifteen arguments with the job type fourth, ahead of the name, while the two outsourced
     * legal queries pass sixteen. ResponsavelSetorJuridicoVO must therefore accept both shapes,
     * and none of the three passes a schooling code.
     */
    private List<ResponsavelSetorJuridicoVO> getTrabalhadorResponsavelDoJuridico(DivisaoPK divisaoPK) {
        String className = ResponsavelSetorJuridicoVO.class.getName();
        String ql = new StringBuilder()
                .append("select distinct new ").append(className).append("(diTcm.codigoOrgao, ")
                .append("diTcm.codigoTcmgo, ")
                .append("r.documentosPessoais.cpf, ")
                .append("r.tipoCargoAtual,")
                .append("r.nome, ")
                .append("r.documentosPessoais.documentoProfissional.numero, ")
                .append("r.documentosPessoais.documentoProfissional.uf, ")
                .append("r.dadosPessoais.endereco.logradouro, ")
                .append("r.dadosPessoais.endereco.numero, ")
                .append("r.dadosPessoais.endereco.bairro, ")
                .append("r.dadosPessoais.endereco.cidade, ")
                .append("r.dadosPessoais.endereco.uf, ")
                .append("r.dadosPessoais.endereco.cep, ")
                .append("r.dadosPessoais.telefone.numeroOriginal, ")
                .append("r.dadosPessoais.email) ")
                .append("from Divisao di ")
                .append("left join di.tcmgo diTcm ")
                .append("left join diTcm.trabalhadorAdvogado r ")
                .append("left join diTcm.autonomoAdvogado a ")
                .append("left join diTcm.assessoriaJudicial to ")
                .append("left join r.dadosPessoais.instrucao i ")
                .append("where di.divisaoPK = :divisaoPK ")
                .append("and a is null ")
                .append("and r is not null ")
                .append("and to is null ")
                .append("and diTcm.codigoTcmgo is not null ")
                .toString();
        return em.createQuery(ql, ResponsavelSetorJuridicoVO.class)
                .setParameter("divisaoPK", divisaoPK)
                .getResultList();
    }

    /**
     * Selects the autonomous lawyer, only when neither a staff lawyer nor a firm is linked. Empty
     * strings fill the seventh and eighth positions, matching the slots where the firm query puts
     * its identifier and name.
     */
    private List<ResponsavelSetorJuridicoVO> getTercerizadoDoJuridicoAutonomo(DivisaoPK divisaoPK) {
        String className = ResponsavelSetorJuridicoVO.class.getName();
        String ql = new StringBuilder()
                .append("select distinct new ").append(className).append("(diTcm.codigoOrgao, ")
                .append("diTcm.codigoTcmgo, ")
                .append("a.cpf, ")
                .append("a.nome, ")
                .append("a.documentoProfissional.numero, ")
                .append("a.documentoProfissional.uf, ")
                .append("'', ")
                .append("'', ")
                .append("a.endereco.logradouro, ")
                .append("a.endereco.numero, ")
                .append("a.endereco.bairro, ")
                .append("a.endereco.cidade, ")
                .append("a.endereco.uf, ")
                .append("a.endereco.cep, ")
                .append("a.telefone.numeroOriginal, ")
                .append("a.email)")
                .append("from Divisao di ")
                .append("left join di.tcmgo diTcm ")
                .append("left join diTcm.autonomoAdvogado a ")
                .append("left join diTcm.trabalhadorAdvogado r ")
                .append("left join diTcm.assessoriaJudicial to ")
                .append("left join a.instrucao i ")
                .append("where di.divisaoPK = :divisaoPK ")
                .append("and a is not null ")
                .append("and r is null ")
                .append("and to is null ")
                .append("and diTcm.codigoTcmgo is not null ")
                .toString();
        return em.createQuery(ql, ResponsavelSetorJuridicoVO.class)
                .setParameter("divisaoPK", divisaoPK)
                .getResultList();
    }

    /**
     * Selects an outsourced legal firm, only when no staff or autonomous lawyer is linked. Its
     * responsible person supplies the document, phone and e-mail, and the firm supplies the
     * identifier, name and address.
     */
    private List<ResponsavelSetorJuridicoVO> getTercerizadoDoJuridicoTomadorDeObra(DivisaoPK divisaoPK) {
        String className = ResponsavelSetorJuridicoVO.class.getName();
        String ql = new StringBuilder()
                .append("select distinct new ").append(className).append("(diTcm.codigoOrgao, ")
                .append("diTcm.codigoTcmgo, ")
                .append("to.responsavel.cpf, ")
                .append("to.responsavel.nome, ")
                .append("to.responsavel.documentoProfissional.numero, ")
                .append("to.responsavel.documentoProfissional.uf, ")
                .append("to.identificador, ")
                .append("to.nome, ")
                .append("to.endereco.logradouro, ")
                .append("to.endereco.numero, ")
                .append("to.endereco.bairro, ")
                .append("to.endereco.cidade, ")
                .append("to.endereco.uf, ")
                .append("to.endereco.cep, ")
                .append("to.responsavel.telefone.numeroOriginal, ")
                .append("to.responsavel.email)")
                .append("from Divisao di ")
                .append("left join di.tcmgo diTcm ")
                .append("left join diTcm.autonomoAdvogado a ")
                .append("left join diTcm.trabalhadorAdvogado r ")
                .append("left join diTcm.assessoriaJudicial to ")
                .append("left join a.instrucao i ")
                .append("where di.divisaoPK = :divisaoPK ")
                .append("and a is null ")
                .append("and r is null ")
                .append("and to is not null ")
                .append("and diTcm.codigoTcmgo is not null ")
                .toString();
        // Returns an empty list when any of the filters fails, so the caller's concatenation
        // simply adds nothing for this source.
        return em.createQuery(ql, ResponsavelSetorJuridicoVO.class)
                .setParameter("divisaoPK", divisaoPK)
                .getResultList();
    }
}
