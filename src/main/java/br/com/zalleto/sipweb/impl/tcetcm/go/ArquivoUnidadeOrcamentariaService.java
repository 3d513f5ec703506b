/*
 * Produces the TCM-GO budget-unit file for one órgão by running several JPQL projections and
 * passing their results to an ArquivoUnidadesOrcamentarias builder, which writes into the órgão
 * directory. gerar is the only entry point. It reads the órgão code and the reference month and
 * year, then calls one query method per section of the file. Accounting and legal responsible
 * persons each come from three queries that are concatenated. Each of those queries picks
 * divisions by which kind of responsible is set: an employee, a self-employed professional or a
 * contracted firm. All reads go through the container-injected EntityManager, with no transaction.
 */
package br.com.zalleto.sipweb.impl.tcetcm.go;

import br.com.zalleto.sip.business.impl.go.tcm.TcmgoFormatter;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoReferencia;
import br.com.zalleto.sip.business.impl.go.tcm.arquivos.ArquivoUnidadesOrcamentarias;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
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
 * NOT_SUPPORTED suspends any caller transaction, so each query runs outside one.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class ArquivoUnidadeOrcamentariaService {

    /**
     * Container-injected for the sipwebPU persistence unit; every query method below uses it and
     * no other state.
     */
    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    /**
     * referencia.getMes() and getAno() must hold decimal digits, or Integer.parseInt throws
     * NumberFormatException before any query runs. The órgão code is read once per query, so
     * orgaoTcmgo must not be null.
     */
    public void gerar(TcmgoReferencia referencia, Path orgaoDirectory, OrgaoTcmgo orgaoTcmgo) throws IOException, BusinessExceptionList {

        // A new formatter is created on each call, so no formatter state carries over between
        // órgãos.
        TcmgoFormatter formatter = new TcmgoFormatter();

        // Each section list is fetched eagerly while the builder is filled, and gerarArquivo then
        // writes them all. The six queries run one after another in the order shown.
        new ArquivoUnidadesOrcamentarias(formatter)
                .referencia(referencia)
                .unidadesOrcamentarias(getUnidadesOrcamentarias(orgaoTcmgo.getCodigo(), Integer.parseInt(referencia.getMes()), Integer.parseInt(referencia.getAno())))
                .gestoresOrdenadoresDespesas(getGestoresOrdenadoresDespesas(orgaoTcmgo.getCodigo()))
                .responsaveisContabilidade(getResponsaveisContabilidade(orgaoTcmgo.getCodigo()))
                .responsaveisControlesInternos(getResponsaveisControlesInternos(orgaoTcmgo.getCodigo()))
                .responsaveisSetoresJuridicos(getResponsaveisSetoresJuridicos(orgaoTcmgo.getCodigo()))
                .gerarArquivo(orgaoDirectory);
    }

    /**
     * Returns one UnidadeOrcamentariaVO per division of the órgão that has a TCM-GO code and is
     * still active at the reference month.
     */
    private List<UnidadeOrcamentariaVO> getUnidadesOrcamentarias(String codigoOrgao, Integer mes, Integer ano) {

        String className = UnidadeOrcamentariaVO.class.getName();
        // Inner joins drop divisions that lack an entity, entity TCM-GO data or division TCM-GO
        // data. The accident and FAP rates are the highest values among the entity's Vinculo rows,
        // and 0 when it has none. A division passes if it has no extinction date, or if its
        // extinction falls in a later year, or in the same year with a greater month. With mes 6,
        // extinction in month 7 of the same year is kept, while month 6 or earlier in that year is
        // dropped.
        String jpql = new StringBuilder()
                .append("select new ").append(className).append("(")
                .append("enTcm.codigoOrgao, ")
                .append("enTcm.tipoOrgao, ")
                .append("diTcm.codigoTcmgo, ")
                .append("di.nome, ")
                .append("en.rais.cnaeCodigo, ")
                .append("coalesce((select max(vi.taxaAcidente) from Vinculo vi where vi.vinculoPK.entidade = en.codigo), 0), ")
                .append("coalesce((select max(vi.taxaFap) from Vinculo vi where vi.vinculoPK.entidade = en.codigo), 0)) ")
                .append("from Divisao di ")
                .append("join di.entidade en ")
                .append("join en.tcmGo enTcm ")
                .append("join di.tcmgo diTcm ")
                .append("where enTcm.codigoOrgao = :codigoOrgao ")
                .append("and diTcm.codigoTcmgo is not null ")
                .append("and (di.dataExtincao is null or ((EXTRACT(MONTH FROM di.dataExtincao) > :mes and EXTRACT(YEAR FROM di.dataExtincao) = :ano) or (EXTRACT(YEAR FROM di.dataExtincao) > :ano))) ")
                .toString();
        // mes and ano are the parsed reference month and year, compared against the EXTRACT
        // results.
        return em.createQuery(jpql, UnidadeOrcamentariaVO.class)
                .setParameter("codigoOrgao", codigoOrgao)
                 .setParameter("mes", mes)
                  .setParameter("ano", ano)
                .getResultList();
    }

    /**
     * Lists, for each TCM-GO division record of the órgão, the expense-ordering worker's CPF,
     * name, current cargo, address, phone, e-mail and schooling RAIS code.
     */
    private List<GestorOrdenadorDespesaVO> getGestoresOrdenadoresDespesas(String codigoOrgao) {

        String className = GestorOrdenadorDespesaVO.class.getName();
        // The root is DivisaoTcmgo and every join is a left join. The where clause on
        // enTcm.codigoOrgao still discards rows with no entity TCM-GO data, since null never
        // equals the parameter. A division with no ordering worker is not filtered out, so its row
        // carries null worker fields.
        String jpql = new StringBuilder()
                .append("select distinct new ").append(className).append("(")
                .append("enTcm.codigoOrgao, ")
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
                .append("left join di.entidade en ")
                .append("left join en.tcmGo enTcm ")
                .append("left join diTcm.trabalhadorOrdenadorDespesa tr ")
                .append("left join tr.dadosPessoais.instrucao it ")
                .append("where enTcm.codigoOrgao = :codigoOrgao ")
                .toString();

        return em.createQuery(jpql, GestorOrdenadorDespesaVO.class)
                .setParameter("codigoOrgao", codigoOrgao)
                .getResultList();
    }

    /**
     * Concatenates employee, self-employed and contracted-firm accountants, in that order. Each
     * sub-query requires its own kind to be set and the other two to be null, so a division
     * appears in at most one part. A division with two or more kinds set appears in none.
     */
    private List<ResponsavelContabilidadeVO> getResponsaveisContabilidade(String codigoOrgao) {

        List<ResponsavelContabilidadeVO> responsaveis = new LinkedList<>();
        responsaveis.addAll(getTrabalhadorResponsavelDaContabilidade(codigoOrgao));
        responsaveis.addAll(getTercerizadoResponsavelDaContabilidadeAutonomo(codigoOrgao));
        responsaveis.addAll(getTercerizadoResponsavelDaContabilidadeTomadorDeObra(codigoOrgao));
        return responsaveis;
    }

    /**
     * Employee accountant: the person comes from diTcm.trabalhadorContador, with documents,
     * address and contact taken from the worker's personal data. The current cargo type fills the
     * position that the other two queries use for the firm identifier and name.
     */
    private List<ResponsavelContabilidadeVO> getTrabalhadorResponsavelDaContabilidade(String codigoOrgao) {
        String className = ResponsavelContabilidadeVO.class.getName();
        // Joining the self-employed and firm relations lets "a is null" and "to is null" exclude
        // divisions that also have one of those set. "r is not null" drops divisions with no
        // employee accountant.
        String jpql = new StringBuilder()
                .append("select distinct new ").append(className).append("(")
                .append("etc.codigoOrgao, ")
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
                .append("left join di.entidade e ")
                .append("left join e.tcmGo etc ")
                .append("left join diTcm.trabalhadorContador r ")
                .append("left join diTcm.autonomoContador a ")
                .append("left join diTcm.assessoriaContabil to ")
                .append("left join r.dadosPessoais.instrucao i ")
                .append("where etc.codigoOrgao = :codigoOrgao ")
                .append("and a is null ")
                .append("and to is null ")
                .append("and r is not null ")
                .append("and diTcm.codigoTcmgo is not null ")
                .toString();
        return em.createQuery(jpql, ResponsavelContabilidadeVO.class)
                .setParameter("codigoOrgao", codigoOrgao)
                .getResultList();
    }

    /**
     * Self-employed accountant from diTcm.autonomoContador. The two firm fields are filled with
     * empty strings, and the RAIS code comes from the professional's own instrucao.
     */
    private List<ResponsavelContabilidadeVO> getTercerizadoResponsavelDaContabilidadeAutonomo(String codigoOrgao) {
        String className = ResponsavelContabilidadeVO.class.getName();
        // Same join set as the employee query, with the null checks reversed so that only a set
        // autonomoContador qualifies.
        String jpql = new StringBuilder()
                .append("select distinct new ").append(className).append("(")
                .append("etc.codigoOrgao, ")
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
                .append("left join di.entidade e ")
                .append("left join e.tcmGo etc ")
                .append("left join diTcm.assessoriaContabil to ")
                .append("left join diTcm.trabalhadorContador r ")
                .append("left join diTcm.autonomoContador a ")
                .append("left join a.instrucao i ")
                .append("where etc.codigoOrgao = :codigoOrgao ")
                .append("and diTcm.codigoTcmgo is not null ")
                .append("and a is not null ")
                .append("and r is null ")
                .append("and to is null")
                .toString();
        return em.createQuery(jpql, ResponsavelContabilidadeVO.class)
                .setParameter("codigoOrgao", codigoOrgao)
                .getResultList();
    }

    /**
     * Contracted accounting firm from diTcm.assessoriaContabil. CPF, name, professional document,
     * phone and e-mail come from the firm's responsavel, while the identifier, name and address
     * are the firm's own. The last argument is an empty string where the other two queries pass
     * the RAIS code.
     */
    private List<ResponsavelContabilidadeVO> getTercerizadoResponsavelDaContabilidadeTomadorDeObra(String codigoOrgao) {
        String className = ResponsavelContabilidadeVO.class.getName();
        // No instrucao join is made here, because a firm row carries no schooling value.
        String jpql = new StringBuilder()
                .append("select distinct new ").append(className).append("(")
                .append("etc.codigoOrgao, ")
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
                .append("to.responsavel.email, ")
                .append("'') ")
                .append("from Divisao di ")
                .append("left join di.tcmgo diTcm ")
                .append("left join di.entidade e ")
                .append("left join e.tcmGo etc ")
                .append("left join diTcm.assessoriaContabil to ")
                .append("left join diTcm.trabalhadorContador r ")
                .append("left join diTcm.autonomoContador a ")
                .append("where etc.codigoOrgao = :codigoOrgao ")
                .append("and diTcm.codigoTcmgo is not null ")
                .append("and a is null ")
                .append("and r is null ")
                .append("and to is not null")
                .toString();
        // Bound like the other accounting queries, so the three parts can be added to one list.
        return em.createQuery(jpql, ResponsavelContabilidadeVO.class)
                .setParameter("codigoOrgao", codigoOrgao)
                .getResultList();
    }

    /**
     * Internal-control responsible for each division of the órgão that has a TCM-GO code. There is
     * a single query with no self-employed or firm split. Since trabalhadorControleInterno is a
     * left join with no null check, a division without one still gives a row with null person
     * fields.
     */
    private List<ResponsavelControleInternoVO> getResponsaveisControlesInternos(String codigoOrgao) {

        String className = ResponsavelControleInternoVO.class.getName();
        // Address, phone and e-mail come from the worker's dadosPessoais, and the RAIS code from
        // its instrucao.
        String jpql = new StringBuilder()
                .append("select distinct new ").append(className).append("(")
                .append("etc.codigoOrgao, ")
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
                .append("left join di.entidade e ")
                .append("left join e.tcmGo etc ")
                .append("left join di.tcmgo diTcm ")
                .append("left join diTcm.trabalhadorControleInterno r ")
                .append("left join r.dadosPessoais.instrucao i ")
                .append("where etc.codigoOrgao = :codigoOrgao ")
                .append("and diTcm.codigoTcmgo is not null ")
                .toString();

        return em.createQuery(jpql, ResponsavelControleInternoVO.class)
                .setParameter("codigoOrgao", codigoOrgao)
                .getResultList();
    }

    /**
     * Same three-way split as for accounting, applied to the legal sector: employee lawyer,
     * self-employed lawyer, then contracted legal firm, concatenated in that order. The null
     * checks make the parts mutually exclusive per division.
     */
    private List<ResponsavelSetorJuridicoVO> getResponsaveisSetoresJuridicos(String codigoOrgao) {

        List<ResponsavelSetorJuridicoVO> responsaveis = new LinkedList<>();
        responsaveis.addAll(getTrabalhadorResponsavelDoJuridico(codigoOrgao));
        responsaveis.addAll(getTercerizadoDoJuridicoAutonomo(codigoOrgao));
        responsaveis.addAll(getTercerizadoDoJuridicoTomadorDeObra(codigoOrgao));
        return responsaveis;

    }

    /**
     * Employee lawyer from diTcm.trabalhadorAdvogado. The constructor receives the cargo type
     * right after the CPF and before the name, so that position must follow the VO constructor.
     * This projection ends at the e-mail and passes no RAIS value.
     */
    private List<ResponsavelSetorJuridicoVO> getTrabalhadorResponsavelDoJuridico(String codigoOrgao) {
        String className = ResponsavelSetorJuridicoVO.class.getName();
        // A row passes only when trabalhadorAdvogado is set, autonomoAdvogado and
        // assessoriaJudicial are both null, and the division has a TCM-GO code.
        String jpql = new StringBuilder()
                .append("select distinct new ").append(className).append("(")
                .append("etc.codigoOrgao, ")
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
                .append("left join di.entidade e ")
                .append("left join e.tcmGo etc ")
                .append("left join diTcm.trabalhadorAdvogado r ")
                .append("left join diTcm.autonomoAdvogado a ")
                .append("left join diTcm.assessoriaJudicial to ")
                .append("left join r.dadosPessoais.instrucao i ")
                .append("where etc.codigoOrgao = :codigoOrgao ")
                .append("and a is null ")
                .append("and r is not null ")
                .append("and to is null ")
                .append("and diTcm.codigoTcmgo is not null ")
                .toString();
        return em.createQuery(jpql, ResponsavelSetorJuridicoVO.class)
                .setParameter("codigoOrgao", codigoOrgao)
                .getResultList();
    }

    /**
     * Self-employed lawyer from diTcm.autonomoAdvogado, with empty strings in the two firm fields
     * and address and contact from the professional record. The root alias is s instead of di, but
     * the joins and filters follow the same pattern.
     */
    private List<ResponsavelSetorJuridicoVO> getTercerizadoDoJuridicoAutonomo(String codigoOrgao) {
        String className = ResponsavelSetorJuridicoVO.class.getName();
        // Only divisions with a self-employed lawyer and neither an employee lawyer nor a legal
        // firm qualify.
        String jpql = new StringBuilder()
                .append("select distinct new ").append(className).append("(")
                .append("etc.codigoOrgao, ")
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
                .append("from Divisao s ")
                .append("left join s.tcmgo diTcm ")
                .append("left join s.entidade e ")
                .append("left join e.tcmGo etc ")
                .append("left join diTcm.autonomoAdvogado a ")
                .append("left join diTcm.trabalhadorAdvogado r ")
                .append("left join diTcm.assessoriaJudicial to ")
                .append("left join a.instrucao i ")
                .append("where etc.codigoOrgao = :codigoOrgao ")
                .append("and a is not null ")
                .append("and r is null ")
                .append("and to is null ")
                .append("and diTcm.codigoTcmgo is not null ")
                .toString();
        return em.createQuery(jpql, ResponsavelSetorJuridicoVO.class)
                .setParameter("codigoOrgao", codigoOrgao)
                .getResultList();
    }

    /**
     * Contracted legal firm from diTcm.assessoriaJudicial. Personal identification, phone and
     * e-mail are the firm's responsavel's, and the identifier, name and address are the firm's.
     */
    private List<ResponsavelSetorJuridicoVO> getTercerizadoDoJuridicoTomadorDeObra(String codigoOrgao) {
        String className = ResponsavelSetorJuridicoVO.class.getName();
        // Requires assessoriaJudicial to be set and both lawyer relations to be null. The
        // instrucao join reaches the self-employed lawyer, which the filter has already required
        // to be null.
        String jpql = new StringBuilder()
                .append("select distinct new ").append(className).append("(")
                .append("etc.codigoOrgao, ")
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
                .append("left join di.entidade e ")
                .append("left join e.tcmGo etc ")
                .append("left join diTcm.autonomoAdvogado a ")
                .append("left join diTcm.trabalhadorAdvogado r ")
                .append("left join diTcm.assessoriaJudicial to ")
                .append("left join a.instrucao i ")
                .append("where etc.codigoOrgao = :codigoOrgao ")
                .append("and a is null ")
                .append("and r is null ")
                .append("and to is not null ")
                .append("and diTcm.codigoTcmgo is not null ")
                .toString();
        return em.createQuery(jpql, ResponsavelSetorJuridicoVO.class)
                .setParameter("codigoOrgao", codigoOrgao)
                .getResultList();
    }
}
