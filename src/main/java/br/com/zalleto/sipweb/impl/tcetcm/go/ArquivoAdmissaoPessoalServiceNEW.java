/*
 * Builds the personnel-admissions report file for one organ division and one reference period.
 * gerar reads four groups of rows through JPQL constructor queries on the injected EntityManager:
 * active workers admitted in the period, active workers with a position change in the period,
 * inactive workers, and pensioners. It passes them to an ArquivoAdmissoesDePessoal builder.
 * definirLeisAdmissoes then asks the builder for worker keys and attaches the admission-law
 * document found for each key. Only after that does gerar tell the builder to write the file. The
 * EntityManager is the only state the methods share; every query is a read.
 */
package br.com.zalleto.sipweb.impl.tcetcm.go;

import br.com.zalleto.sip.business.impl.go.tcm.TcmgoFormatter;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoHelper;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoReferencia;
import br.com.zalleto.sip.business.impl.go.tcm.arquivos.ArquivoAdmissoesDePessoal;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.persistence.entity.AcumuloCargoTcmgo;
import br.com.zalleto.sip.persistence.entity.DivisaoPK;
import br.com.zalleto.sip.persistence.entity.EntidadeTipo;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.vo.DocumentoVo;
import br.com.zalleto.sip.persistence.vo.go.tcm.AdmissaoPessoalAtivoVO;
import br.com.zalleto.sip.persistence.vo.go.tcm.AdmissaoPessoalInativoVO;
import br.com.zalleto.sip.persistence.vo.go.tcm.AdmissaoPessoalPensionistaVO;
import br.com.zalleto.sip.persistence.vo.go.tcm.OrgaoTcmgo;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;

/**
 * Stateless EJB whose methods run outside any container transaction, because NOT_SUPPORTED
 * suspends a caller's transaction for the duration of the call.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class ArquivoAdmissaoPessoalServiceNEW {

    /**
     * The container injects this from the sipwebPU unit, so the service must be obtained through
     * the container; an instance created with new has a null em.
     */
    @PersistenceContext (unitName = "sipwebPU")
    private EntityManager em;

    /**
     * Every query gets its own DivisaoPK built from the same entity and division codes of
     * orgaoTcmgo, so all three groups are filtered to the same division. The builder must receive
     * the lists and the laws before gerarArquivo, because writing is the last step.
     */
    public void gerar(TcmgoReferencia referencia, Path orgaoDirectory, OrgaoTcmgo orgaoTcmgo, TcmgoHelper helper) throws IOException, BusinessExceptionList {

        // A fresh formatter per call, so nothing formatted is carried between divisions or
        // periods.
        TcmgoFormatter formatter = new TcmgoFormatter();
        ArquivoAdmissoesDePessoal arquivoAdmissoesDePessoal = new ArquivoAdmissoesDePessoal(formatter, helper).referencia(referencia);
        // The active list is the concatenation of two separate queries, built in
        // getAdmissaoPessoalAtivos.
        arquivoAdmissoesDePessoal.ativos(getAdmissaoPessoalAtivos(new DivisaoPK(orgaoTcmgo.getCodigoEntidade(), orgaoTcmgo.getCodigoDivisao()), referencia));
        arquivoAdmissoesDePessoal.inativos(getAdmissaoPessoalInativos(new DivisaoPK(orgaoTcmgo.getCodigoEntidade(), orgaoTcmgo.getCodigoDivisao()), referencia));
        arquivoAdmissoesDePessoal.pensionistas(getAdmissaoPessoalPensionista(new DivisaoPK(orgaoTcmgo.getCodigoEntidade(), orgaoTcmgo.getCodigoDivisao()), referencia));

        // Runs after the three lists are set and before writing, so the laws are already in the
        // builder when gerarArquivo runs.
        definirLeisAdmissoes(arquivoAdmissoesDePessoal);
        arquivoAdmissoesDePessoal.gerarArquivo(orgaoDirectory);
    }

    /**
     * Collects documents only for the keys the builder returns. A key with no TrabalhadorTcmgo row
     * makes findLeiAdmissao return null, and such a key is skipped. A key whose document has null
     * content is also skipped. With an empty key list, an empty list is still passed to the
     * builder.
     */
    public void definirLeisAdmissoes(ArquivoAdmissoesDePessoal arquivoAdmissoesDePessoal) {

        List<TrabalhadorPK> pkList = arquivoAdmissoesDePessoal.gerarPkListAdmissaoTempoDerteminado();

        List<DocumentoVo> leisAdmissoes = new ArrayList<>();

        for (TrabalhadorPK trabalhadorPK : pkList) {
            DocumentoVo leiAdmissao = findLeiAdmissao(trabalhadorPK);
            // Both checks are needed: null means no row was found, while a null getConteudo means
            // a row exists but carries no file.
            if (leiAdmissao != null && leiAdmissao.getConteudo() != null) {
                leisAdmissoes.add(findLeiAdmissao(trabalhadorPK));
            }
        }

        // The list is always set on the builder, even when no document qualified.
        arquivoAdmissoesDePessoal.leisAdmissoes(leisAdmissoes);
    }

    /**
     * The result is two blocks, each sorted by name and CPF but not merged or deduplicated. The
     * first holds workers admitted in the period with no position history dated up to the period
     * end. The second holds workers whose latest history entry falls in the period. A worker
     * admitted on the 10th with a history entry on the 20th of the same period is therefore only
     * in the second block.
     */
    private List<AdmissaoPessoalAtivoVO> getAdmissaoPessoalAtivos(DivisaoPK divisaoPK, TcmgoReferencia referencia) {

        List<AdmissaoPessoalAtivoVO> admissoes = new ArrayList<>();
        admissoes.addAll(getAdmissaoPessoalAtivosAdmitidosNaReferencia(divisaoPK, referencia));
        admissoes.addAll(getAdmissaoPessoalAtivosComMudancaDeCargo(divisaoPK, referencia));

        return admissoes;

    }

    /**
     * Inactive workers are picked by two rules. If the worker's entity is of type
     * PREVIDENCIA_MUNICIPAL, the retired flag must be true and the admission date must fall in the
     * period. For any other entity type, the worker needs an aposentadoInativo cause code and a
     * retirement concession date in the period. The reported date is the concession date, falling
     * back to the admission date. The rule code is the highest regraCodigo among the worker's
     * Aposentado rows.
     */
    private List<AdmissaoPessoalInativoVO> getAdmissaoPessoalInativos(DivisaoPK divisaoPK, TcmgoReferencia referencia) {

        // The constructor expression needs the fully qualified class name. The selected columns
        // are matched to the VO constructor by position, so adding or reordering a column requires
        // the same change to the constructor.
        String className = AdmissaoPessoalInativoVO.class.getName();
        StringBuilder ql = new StringBuilder()
                .append("select distinct new ").append(className).append("(")
                .append("diTcm.codigoOrgao, ")
                .append("diTcm.codigoTcmgo, ")
                .append("t.documentosPessoais.cpf, ")
                .append("t.nome, ")
                .append("t.dadosPessoais.caracteristicasFisicas.sexo, ")
                .append("t.dataNascimento, ")
                .append("concat(t.documentosPessoais.rg.numero, coalesce(t.documentosPessoais.rg.orgaoEmissor, '')), ")
                .append("t.documentosPessoais.tituloEleitoral.numero, ")
                .append("t.documentosPessoais.habilitacao.numero, ")
                .append("t.documentosPessoais.habilitacao.categoria, ")
                .append("t.documentosPessoais.documentoProfissional.tipo, ")
                .append("t.documentosPessoais.documentoProfissional.numero, ")
                .append("t.documentosPessoais.documentoProfissional.uf, ")
                .append("t.documentosPessoais.pis, ")
                .append("t.documentosPessoais.ctps.numero, ")
                .append("t.numeroConcessaoAposentadoria, ")
                .append("t.cargoInicialCodigo, ")
                .append("(")
                .append("	select max(ap.regraCodigo) from Aposentado ap where ap.trabalhador = t")
                .append("), ")
                .append("t.legislacaoAdmissaoDocumento.legadmNumero, ")
                .append("ttc.tipoAdmissao, ")
                .append("vi.tabelaPrevidenciaria, ")
                .append("coalesce(t.dataConcessaoAposentadoria, t.dataAdmissao),")
                .append("(select min(cs.nivel) from CargoSalario cs where cs.salario = t.salarioInicial and cs.planoCargosCargo.cargoCodigo = t.cargoInicialCodigo),")
                .append("(select _cpp.classe from PlanoCargosCargo _cpp where _cpp.cargo = t.cargoInicial)")
                .append(") ")
                .append("from Trabalhador t ")
                .append("join t.entidade e ")
                .append("left join t.tcmgo ttc ")
                .append("left join t.divisao di ")
                .append("left join di.tcmgo diTcm ")
                .append("left join t.vinculo vi ")
                .append("left join t.aposentadoInativo ai ")
                .append("where di.divisaoPK = :divisaoPK ")
                .append("and diTcm.codigoTcmgo is not null ")
                .append("and (")
                .append("	(e.tipo = :instituto and t.aposentado = true ")
                .append("		and t.dataAdmissao between :dataBase and :dataAte) ")
                .append("	or ")
                .append("	(e.tipo <> :instituto and ai.causaCodigo is not null ")
                .append("		and (t.dataConcessaoAposentadoria between :dataBase and :dataAte ")
                .append("				)) ")
                .append(") ");

        // dataBase and dataAte come from the reference period and bound both ends of every between
        // in the query, inclusive.
        return em.createQuery(ql.toString(), AdmissaoPessoalInativoVO.class)
                .setParameter("divisaoPK", divisaoPK)
                .setParameter("dataBase", referencia.getDataInicio())
                .setParameter("dataAte", referencia.getDataFim())
                .setParameter("instituto", EntidadeTipo.PREVIDENCIA_MUNICIPAL)
                .getResultList();
    }

    /**
     * Workers admitted in the period who are not pensioners and who do not meet the retirement
     * conditions. The exclusion block mirrors the inactive query but also excludes workers of
     * non-institute entities who have a cause code and no concession date at all. The final
     * subquery drops anyone with a HistoricoTrabalhadorCargo entry dated up to the period end,
     * leaving those to the position-change query. Defaults also apply: nomination, possession and
     * exercise dates fall back to the admission date, and classification becomes 999 when no
     * matching ConcursoInscrito row exists. The left join on co.editais gives one row per notice
     * when a contest has several with different numbers, since distinct only merges identical
     * rows.
     */
    private List<AdmissaoPessoalAtivoVO> getAdmissaoPessoalAtivosAdmitidosNaReferencia(DivisaoPK divisaoPK, TcmgoReferencia referencia) {

        String className = AdmissaoPessoalAtivoVO.class.getName();
        StringBuilder ql = new StringBuilder()
                .append("select distinct new ").append(className).append("(")
                .append("diTcm.codigoOrgao as orgao, ")
                .append("diTcm.codigoTcmgo as subdivisao, ")
                .append("t.trabalhadorPK.entidade as entidade,")
                .append("t.trabalhadorPK.registro as registro,")
                .append("t.documentosPessoais.cpf as cpf, ")
                .append("t.nome as nome, ")
                .append("t.dadosPessoais.caracteristicasFisicas.sexo as sexo, ")
                .append("t.dataNascimento as dataNascimento, ")
                .append("concat(t.documentosPessoais.rg.numero, coalesce(t.documentosPessoais.rg.orgaoEmissor, '')) as rg, ")
                .append("t.documentosPessoais.tituloEleitoral.numero as tituloEleitor, ")
                .append("t.documentosPessoais.habilitacao.numero as numeroCnh, ")
                .append("t.documentosPessoais.habilitacao.categoria as tipoCnh, ")
                .append("t.documentosPessoais.documentoProfissional.tipo as tipoDocumentoProfissional, ")
                .append("t.documentosPessoais.documentoProfissional.numero as numeroDocumentoProfissional, ")
                .append("t.documentosPessoais.documentoProfissional.uf as ufDocumentoProfissional, ")
                .append("t.documentosPessoais.pis as pis, ")
                .append("t.documentosPessoais.ctps.numero as ctps, ")
                .append("t.legislacaoAdmissaoDocumento.legadmNumero as numeroDocumentoAdmissao, ")
                .append("t.cargoInicialCodigo as cargo, ")
                .append("coalesce(t.dataNomeacao, t.dataAdmissao) as dataNomeacao, ")
                .append("coalesce(t.dataPosse, t.dataAdmissao) as dataPosse, ")
                .append("coalesce(t.dataExercicio, t.dataAdmissao) as dataExercicio, ")
                .append("t.dataTermino as dataTermino, ")
                .append("t.dadosPessoais.caracteristicasFisicas.deficienciaRais as deficiencia, ")
                .append("su.nome as localTrabalho, ")
                .append("co.numeroConcurso as numeroConcurso, ")
                .append("coalesce((")
                .append("	select max(ci.classificacao) from ConcursoInscrito ci ")
                .append("	left join ci.cargoConcurso cc ")
                .append("	where ci.cpf = t.documentosPessoais.cpf and cc.concursoCodigo = co.codigo")
                .append("), 999) as classificacao, ")
                .append("ed.numeroEdital as numeroEdital, ")
                .append("ttc.tipoAdmissao as tipoAdmissao, ")
                .append("coalesce(ttc.acumuloCargo, :naoAcumula) as acumuloCargo, ")
                .append("ttc.especificacaoAcumuloCargo as especificacaoAcumuloCargo, ")
                .append("ttc.compatibilidadeHorario as compatibilidadeHorario, ")
                .append("un.fonteRecurso as fonteRecurso, ")
                .append("vi.tabelaPrevidenciaria as tabelaPrevidencia,")
                .append("(")
                .append("	select min(cs.nivel) from CargoSalario cs ")
                .append("	left join cs.planoCargosCargo pn ")
                .append("	where cs.entidadeCodigo = t.trabalhadorPK.entidade ")
                .append("	and cs.salarioCodigo = t.salarioInicialCodigo ")
                .append("	and pn.cargoCodigo = t.cargoInicialCodigo")
                .append(") as nivel,")
                .append("(select _cpp.classe from PlanoCargosCargo _cpp where _cpp.cargo = t.cargoInicial) as classe, ")
                .append("ttc.numeroProcessoEdital as numeroProcessoEditalTcm, ")
                .append("ttc.numeroDocumento as leiAutorizativa) ")
                .append("from Trabalhador t ")
                .append("left join t.divisao di ")
                .append("left join di.tcmgo diTcm ")
                .append("left join t.entidade e ")
                .append("left join t.tcmgo ttc ")
                .append("left join t.concurso co ")
                .append("left join co.editais ed ")
                .append("left join t.subdivisao su ")
                .append("left join t.vinculo vi ")
                .append("left join t.aposentadoInativo ai ")
                .append("left join t.unidade un ")
                .append("where di.divisaoPK = :divisaoPK ")
                .append("and diTcm.codigoTcmgo is not null ")
                .append("and t.dataAdmissao between :dataBase and :dataAte ")
                //se nao estiver como pensionista
                .append("and (t.pensionista <> true or t.pensionista is null) ")
                .append("and not (")
                .append("	(e.tipo = :instituto and t.aposentado = true ")
                .append("		and t.dataAdmissao between :dataBase and :dataAte) ")
                .append("	or ")
                .append("	(e.tipo <> :instituto and ai.causaCodigo is not null ")
                .append("		and (t.dataConcessaoAposentadoria between :dataBase and :dataAte ")
                .append("				or (t.dataConcessaoAposentadoria is null))) ")
                .append(") ")
                .append("and t.dataAdmissao <= :dataAte ")
                .append("and 0 = (")
                .append("	select coalesce(count(h.id), 0) from HistoricoTrabalhadorCargo h ")
                .append("	where h.trabalhador = t and h.dataDocumento <= :dataAte")
                .append(") ")
                .append("order by t.nome, t.documentosPessoais.cpf");
        // The acumuloCargo default is bound as the int ordinal of AcumuloCargoTcmgo.NAO, not as
        // the enum constant. No pensionista flag is bound; that filter is literal in the query
        // text.
        return em.createQuery(ql.toString(), AdmissaoPessoalAtivoVO.class)
                .setParameter("divisaoPK", divisaoPK)
                .setParameter("dataBase", referencia.getDataInicio())
                .setParameter("dataAte", referencia.getDataFim())
                .setParameter("instituto", EntidadeTipo.PREVIDENCIA_MUNICIPAL)
                .setParameter("naoAcumula", AcumuloCargoTcmgo.NAO.ordinal())
                .getResultList();

    }

    /**
     * Rows are driven by HistoricoTrabalhadorCargo. For each worker, only the entry whose
     * dataDocumento equals the latest one inside the period is kept. If two entries share that
     * latest date, both come back. The worker must either have tipoCargoInicial '2' or '4' or have
     * been admitted in the period. Document number, position and end date come from the history
     * entry. All three date columns take the first non-null of the entry's exercise, possession
     * and document dates. The level uses the worker's current salary and position, while the class
     * uses the history entry's position. The pensioner and retirement exclusions are the same as
     * in the admitted-in-period query.
     */
    private List<AdmissaoPessoalAtivoVO> getAdmissaoPessoalAtivosComMudancaDeCargo(DivisaoPK divisaoPK, TcmgoReferencia referencia) {

        String className = AdmissaoPessoalAtivoVO.class.getName();
        StringBuilder ql = new StringBuilder()
                .append("select distinct new ").append(className).append("(")
                .append("diTcm.codigoOrgao, ")
                .append("diTcm.codigoTcmgo, ")
                .append("t.trabalhadorPK.entidade,")
                .append("t.trabalhadorPK.registro,")
                .append("t.documentosPessoais.cpf, ")
                .append("t.nome, ")
                .append("t.dadosPessoais.caracteristicasFisicas.sexo, ")
                .append("t.dataNascimento, ")
                .append("concat(t.documentosPessoais.rg.numero, coalesce(t.documentosPessoais.rg.orgaoEmissor, '')), ")
                .append("t.documentosPessoais.tituloEleitoral.numero, ")
                .append("t.documentosPessoais.habilitacao.numero, ")
                .append("t.documentosPessoais.habilitacao.categoria, ")
                .append("t.documentosPessoais.documentoProfissional.tipo, ")
                .append("t.documentosPessoais.documentoProfissional.numero, ")
                .append("t.documentosPessoais.documentoProfissional.uf, ")
                .append("t.documentosPessoais.pis, ")
                .append("t.documentosPessoais.ctps.numero, ")
                .append("h.numeroDocumento, ")
                .append("h.cargoCodigo, ")
                .append("coalesce(h.dataExercicio, h.dataPosse, h.dataDocumento), ")
                .append("coalesce(h.dataExercicio, h.dataPosse, h.dataDocumento), ")
                .append("coalesce(h.dataExercicio, h.dataPosse, h.dataDocumento), ")
                .append("h.dataTermino, ")
                .append("t.dadosPessoais.caracteristicasFisicas.deficienciaRais, ")
                .append("su.nome, ")
                .append("co.numeroConcurso, ")
                .append("coalesce((")
                .append(" select max(ci.classificacao) from ConcursoInscrito ci ")
                .append(" left join ci.cargoConcurso cc ")
                .append(" where ci.cpf = t.documentosPessoais.cpf and cc.concursoCodigo = co.codigo")
                .append("), 999), ")
                .append("ed.numeroEdital, ")
                .append("ttc.tipoAdmissao, ")
                .append("coalesce(ttc.acumuloCargo, :naoAcumula), ")
                .append("ttc.especificacaoAcumuloCargo, ")
                .append("ttc.compatibilidadeHorario, ")
                .append("un.fonteRecurso, ")
                .append("vi.tabelaPrevidenciaria,")
                .append("(")
                .append("	select min(cs.nivel) from CargoSalario cs ")
                .append("	left join cs.planoCargosCargo pn ")
                .append("	where cs.entidadeCodigo = t.trabalhadorPK.entidade ")
                .append("	and cs.salarioCodigo = t.salarioAtualCodigo ")
                .append("	and pn.cargoCodigo = t.cargoAtualCodigo")
                .append("),")
                .append("(select _cpp.classe from PlanoCargosCargo _cpp where _cpp.cargo = h.cargo), ")
                .append("ttc.numeroProcessoEdital as numeroProcessoEditalTcm, ")
                .append("ttc.numeroDocumento as leiAutorizativa) ")
                .append("from HistoricoTrabalhadorCargo h ")
                .append("left join h.trabalhador t ")
                .append("left join t.divisao di ")
                .append("left join di.tcmgo diTcm ")
                .append("left join t.entidade e ")
                .append("left join t.tcmgo ttc ")
                .append("left join t.concurso co ")
                .append("left join co.editais ed ")
                .append("left join t.subdivisao su ")
                .append("left join t.vinculo vi ")
                .append("left join t.aposentadoInativo ai ")
                .append("left join t.unidade un ")
                .append("where di.divisaoPK = :divisaoPK ")
                .append("and diTcm.codigoTcmgo is not null ")
                .append("and (t.tipoCargoInicial in ('2','4') or t.dataAdmissao between :dataBase and :dataAte) ")
                .append("and h.dataDocumento = (")
                .append("	select max(_h.dataDocumento) from HistoricoTrabalhadorCargo _h ")
                .append("	where _h.trabalhador = h.trabalhador and _h.dataDocumento between :dataBase and :dataAte ")
                .append(") ")
                .append("and (t.pensionista <> true or t.pensionista is null) ")
                .append("and not (")
                .append("	(e.tipo = :instituto and t.aposentado = true ")
                .append(" 		and t.dataAdmissao between :dataBase and :dataAte) ")
                .append(" 	or ")
                .append(" 	(e.tipo <> :instituto and ai.causaCodigo is not null ")
                .append(" 		and (t.dataConcessaoAposentadoria between :dataBase and :dataAte ")
                .append(" 		or (t.dataConcessaoAposentadoria is null))) ")
                .append(") ")
                .append("order by t.nome, t.documentosPessoais.cpf");

        // Binds the same parameters as the admitted-in-period query, so the same period and
        // division apply to both halves of the active list.
        return em.createQuery(ql.toString(), AdmissaoPessoalAtivoVO.class)
                .setParameter("divisaoPK", divisaoPK)
                .setParameter("dataBase", referencia.getDataInicio())
                .setParameter("dataAte", referencia.getDataFim())
                .setParameter("instituto", EntidadeTipo.PREVIDENCIA_MUNICIPAL)
                .setParameter("naoAcumula", AcumuloCargoTcmgo.NAO.ordinal())
                .getResultList();

    }

    /**
     * Each Pensionista row links a deceased worker (rm) to a pensioner worker (rp). Inner joins
     * drop rows lacking either worker. Division, TCM data, benefit link and filters come from the
     * pensioner. Death date, the deceased's admission law, position, level and class come from the
     * deceased, using the deceased's initial salary and position. A pensioner linked to several
     * deceased workers yields one row per link. The pensioner must have pensionista true and an
     * admission date in the period; no entity-type rule is applied here.
     */
    private List<AdmissaoPessoalPensionistaVO> getAdmissaoPessoalPensionista(DivisaoPK divisaoPK, TcmgoReferencia referencia) {

        String className = AdmissaoPessoalPensionistaVO.class.getName();
        StringBuilder ql = new StringBuilder()
                .append("select distinct new ").append(className).append("(")
                .append("diTcm.codigoOrgao, ")
                .append("diTcm.codigoTcmgo, ")
                .append("rp.documentosPessoais.cpf, ")
                .append("rp.nome, ")
                .append("rp.dadosPessoais.caracteristicasFisicas.sexo, ")
                .append("rp.dataNascimento, ")
                .append("concat(rp.documentosPessoais.rg.numero, coalesce(rp.documentosPessoais.rg.orgaoEmissor, '')), ")
                .append("rp.documentosPessoais.tituloEleitoral.numero, ")
                .append("rp.documentosPessoais.habilitacao.numero, ")
                .append("rp.documentosPessoais.habilitacao.categoria, ")
                .append("rp.documentosPessoais.documentoProfissional.tipo, ")
                .append("rp.documentosPessoais.documentoProfissional.numero, ")
                .append("rp.documentosPessoais.documentoProfissional.uf, ")
                .append("rp.documentosPessoais.pis, ")
                .append("rp.documentosPessoais.ctps.numero, ")
                .append("rp.legislacaoAdmissaoDocumento.legadmNumero, ")
                .append("ttc.regraPensionistaCodigo, ")
                .append("rm.documentosPessoais.cpf, ")
                .append("rm.dadosPessoais.registroObito.dataHoraObito, ")
                .append("rm.legislacaoAdmissaoDocumento.legadmNumero, ")
                .append("rm.cargoInicialCodigo, ")
                .append("rp.dataConcessaoPensao, ")
                .append("ttc.tipoAdmissao, ")
                .append("vi.tabelaPrevidenciaria, ")
                .append("(")
                .append("	select min(cs.nivel) from CargoSalario cs ")
                .append("	left join cs.planoCargosCargo pn ")
                .append("	where cs.entidadeCodigo = rm.trabalhadorPK.entidade ")
                .append("	and cs.salarioCodigo = rm.salarioInicialCodigo ")
                .append("	and pn.cargoCodigo = rm.cargoInicialCodigo")
                .append("),")
                .append("(select _cpp.classe from PlanoCargosCargo _cpp where _cpp.cargo = rm.cargoInicial) ")
                .append(") ")
                .append("from Pensionista p ")
                .append("join p.trabalhadorRegistroMorto rm ")
                .append("join p.trabalhadorPensionista rp ")
                .append("left join rp.divisao di ")
                .append("left join di.tcmgo diTcm ")
                .append("left join rp.tcmgo ttc ")
                .append("left join rp.vinculo vi ")
                .append("where di.divisaoPK = :divisaoPK ")
                .append("and diTcm.codigoTcmgo is not null ")
                .append("and rp.pensionista = true ")
                .append("and rp.dataAdmissao between :dataBase and :dataAte ")
                .append("and rp.dataAdmissao <= :dataAte ");

        // Only the division and period are bound, because this query has neither the instituto nor
        // the naoAcumula parameter.
        return em.createQuery(ql.toString(), AdmissaoPessoalPensionistaVO.class)
                .setParameter("divisaoPK", divisaoPK)
                .setParameter("dataBase", referencia.getDataInicio())
                .setParameter("dataAte", referencia.getDataFim())
                .getResultList();
    }

    /**
     * Looks up the TrabalhadorTcmgo row matching the worker's entity code and register and builds
     * a DocumentoVo from its file name, file content and document number. getSingleResult throws
     * NonUniqueResultException if more than one row matches; that exception is not caught here.
     */
    public DocumentoVo findLeiAdmissao(TrabalhadorPK trabalhadorPK) {

        StringBuilder sb = new StringBuilder(" SELECT new ").append(DocumentoVo.class.getName());
        sb.append(" (tgo.nomeArquivo, '', tgo.arquivo, tgo.numeroDocumento) ");
        sb.append(" FROM TrabalhadorTcmgo tgo ");
        sb.append(" WHERE tgo.entidadeCodigo = :entidadeCodigo ");
        sb.append(" AND tgo.registro = :registro ");

        try {
            return em.createQuery(sb.toString(), DocumentoVo.class)
                    .setParameter("entidadeCodigo", trabalhadorPK.getEntidade())
                    .setParameter("registro", trabalhadorPK.getRegistro())
                    .getSingleResult();
        } catch (NoResultException e) {
            // No row is reported as null instead of an exception, which is what lets
            // definirLeisAdmissoes skip the worker and keep going.
            return null;
        }
    }
}
