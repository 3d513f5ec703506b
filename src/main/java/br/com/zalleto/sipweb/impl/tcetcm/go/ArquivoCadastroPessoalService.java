/*
 * Gathers worker, retiree and pensioner rows for one órgão and one reference period through JPQL
 * constructor queries, and hands the three lists to ArquivoCadastroDePessoal, which writes its
 * file into the órgão directory. gerar is the entry point. It calls the list builders in the order
 * ativos, inativos, pensionistas, and each builder runs one or more queries bound to the period
 * start (dataBase, from getDataInicio) and end (dataAte, from getDataFim). The active list merges
 * up to four queries, each stamping its own tipoLancamento, and the active and retiree lists are
 * sorted by CPF before use. When the reference reports isReferenciaDeJaneiro or isCargaInicial,
 * the lists also take in people who were already in place before dataBase. The queries share no
 * state beyond the injected EntityManager and only read.
 */
package br.com.zalleto.sipweb.impl.tcetcm.go;

import br.com.zalleto.sip.business.impl.go.tcm.TcmgoFormatter;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoHelper;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoReferencia;
import br.com.zalleto.sip.business.impl.go.tcm.arquivos.ArquivoCadastroDePessoal;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.persistence.entity.AcumuloCargoTcmgo;
import br.com.zalleto.sip.persistence.entity.EntidadeTipo;
import br.com.zalleto.sip.persistence.vo.go.tcm.CadastroPessoaInativoVO;
import br.com.zalleto.sip.persistence.vo.go.tcm.CadastroPessoaPensionistaVO;
import br.com.zalleto.sip.persistence.vo.go.tcm.CadastroPessoalAtivoVO;
import br.com.zalleto.sip.persistence.vo.go.tcm.OrgaoTcmgo;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

/**
 * NOT_SUPPORTED makes every business method run outside a container transaction and suspends any
 * transaction the caller holds. Every method here only issues select queries through em, so
 * nothing depends on a transaction being open.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class ArquivoCadastroPessoalService {

    /**
     * Persistence context of the sipwebPU unit, injected by the container. Every query in this
     * class is created from it, and the stateless bean keeps no other state between calls.
     */
    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    /**
     * Propagates IOException and BusinessExceptionList raised while the file is built or written.
     * All queries run before gerarArquivo, because Java evaluates the chained builder arguments in
     * order, so a query failure stops this call before any writing starts.
     */
    public void gerar(OrgaoTcmgo orgaoTcmgo, TcmgoReferencia referencia, Path orgaoDirectory,
            TcmgoHelper helper) throws IOException, BusinessExceptionList {
        // A new formatter is created for each call, and only the file builder receives it,
        // together with the caller's helper.
        TcmgoFormatter formatter = new TcmgoFormatter();

        // Retirees are looked up through the public overload that takes the whole OrgaoTcmgo,
        // while the active and pensioner queries receive only its codigo.
        new ArquivoCadastroDePessoal(formatter, helper)
                .referencia(referencia)
                .ativos(getCadastroPessoalAtivos(orgaoTcmgo.getCodigo(), referencia))
                .inativos(getCadastroPessoalInativos(orgaoTcmgo, referencia))
                .pensionistas(getCadastroPessoalPensionistas(orgaoTcmgo.getCodigo(), referencia))
                .gerarArquivo(orgaoDirectory);
    }

    /**
     * The query results are concatenated without removing duplicates across them, so one CPF can
     * appear several times. Each copy carries the tipoLancamento of the query that found it: '1'
     * or '4' from admissions in the period, '1' from the latest cargo change, '3' from people
     * present before the period, and '5' from the initial-cargo-type '1'/'3' query.
     */
    private List<CadastroPessoalAtivoVO> getCadastroPessoalAtivos(String codigoOrgao, TcmgoReferencia referencia) {
        List<CadastroPessoalAtivoVO> resultList = new ArrayList<>();
        resultList.addAll(getCadastroPessoalAtivosAdmitidosNaReferencia(codigoOrgao, referencia));
        resultList.addAll(getCadastroPessoalAtivosComMudancaDeCargo(codigoOrgao, referencia));
        // People admitted before dataBase enter the active list only when isReferenciaDeJaneiro or
        // isCargaInicial is true. In every other reference only events inside the period are
        // reported.
        if (referencia.isReferenciaDeJaneiro() || referencia.isCargaInicial()) {
            resultList.addAll(getCadastroPessoalAtivosAdmitidosNoExercicioAnterior(codigoOrgao, referencia));
        }
        
        // This query runs in every reference, whatever the branch above decided.
        resultList.addAll(getCadastroPessoalAtivosEfetivosComMudancaDeCargo(codigoOrgao, referencia));

        // Collections.sort is stable, so rows that share a CPF keep the order in which they were
        // added. For example, a CPF found by both the admission query and the '5' query stays with
        // admission first and '5' second. CPFs are compared as strings, character by character, so
        // '0123…' sorts before '1…'.
        Collections.sort(resultList, new Comparator<CadastroPessoalAtivoVO>() {
            @Override
            public int compare(CadastroPessoalAtivoVO o1, CadastroPessoalAtivoVO o2) {
                return o1.getCpf().compareTo(o2.getCpf());
            }
        });

        return resultList;
    }

    /**
     * Public overload used by gerar. It unwraps the órgão code for the private query of the same
     * name and, when isReferenciaDeJaneiro or isCargaInicial is true, adds retirements dated
     * before dataBase. In each branch the two queries test dates within versus before the period,
     * so they exclude each other and no person comes back from both. The merged list is then
     * ordered by CPF.
     */
    public List<CadastroPessoaInativoVO> getCadastroPessoalInativos(OrgaoTcmgo orgaoTcmgo, TcmgoReferencia referencia) {
        List<CadastroPessoaInativoVO> resultList = new ArrayList<>();
        resultList.addAll(getCadastroPessoalInativos(orgaoTcmgo.getCodigo(), referencia));
        if (referencia.isReferenciaDeJaneiro() || referencia.isCargaInicial()) {
            resultList.addAll(getCadastroPessoalInativosNaReferenciaAnterior(orgaoTcmgo.getCodigo(), referencia));
        }
        
        // Same stable CPF ordering as the active list.
        Collections.sort(resultList, new Comparator<CadastroPessoaInativoVO>() {
            @Override
            public int compare(CadastroPessoaInativoVO o1, CadastroPessoaInativoVO o2) {
                return o1.getCpf().compareTo(o2.getCpf());
            }
        });

        return resultList;
    }

    /**
     * Selects workers of the órgão whose dataAdmissao or dataInicioVinculoAnterior falls inside
     * the period and who have no cargo-history row dated up to dataAte. Their cargo, decree and
     * salary level therefore come from the worker's initial cargo and admission legislation rather
     * than from history.
     */
    private List<CadastroPessoalAtivoVO> getCadastroPessoalAtivosAdmitidosNaReferencia(String codigoOrgao, TcmgoReferencia referencia) {
        // JPQL select new needs the fully qualified class name. Constructor items are positional,
        // so the select list must keep CadastroPessoalAtivoVO's parameter order.
        String className = CadastroPessoalAtivoVO.class.getName();
        // A tipoAdmissao of '70' or '71' switches two items together: tipoLancamento becomes '4'
        // instead of '1', and dataLotacao becomes dataInicioVinculoAnterior instead of
        // dataAdmissao. The nomination, posse and exercise dates fall back to dataAdmissao when
        // null. classfificacaoConcurso is the highest classification this CPF holds in the
        // worker's own concurso, or 999 when there is none. nivel is the smallest level whose
        // salary equals salarioInicial for the initial cargo. The division must carry a TCM code
        // unless subdivisaoCodigo is '000000'.
        String jpql = new StringBuilder()
                .append("select distinct new ").append(className).append("(")
                .append("etc.codigoOrgao as orgao, ")
                .append("diTcm.codigoTcmgo as subdivisao, ")
                .append("t.documentosPessoais.cpf as cpf, ")
                .append("case when t.tipoAdmissao in ('70', '71') then '4' else '1' end as tipoLancamento,")
                .append("t.nome as nome, ")
                .append("t.dadosPessoais.caracteristicasFisicas.sexo as sexo, ")
                .append("t.dataNascimento as dataNascimento, ")
                .append("t.documentosPessoais.rg.nomeMae as nomeMae, ")
                .append("t.documentosPessoais.rg.nomePai as nomePai, ")
                .append("concat(t.documentosPessoais.rg.numero, coalesce(t.documentosPessoais.rg.orgaoEmissor, '')) as rg, ")
                .append("t.documentosPessoais.tituloEleitoral.numero as tituloEleitor, ")
                .append("t.documentosPessoais.habilitacao.numero as numeroCnh, ")
                .append("t.documentosPessoais.habilitacao.categoria as categoriaCnh, ")
                .append("concat(t.documentosPessoais.documentoProfissional.tipo, '-' , ")
                .append("t.documentosPessoais.documentoProfissional.uf, ' ' , ")
                .append("t.documentosPessoais.documentoProfissional.numero) as registroProfissional, ")
                .append("t.documentosPessoais.pis as pis, ")
                .append("t.documentosPessoais.ctps.numero as ctps, ")
                .append("i.rais as instrucaoRais, ")
                .append("t.legislacaoAdmissaoDocumento.legadmNumero as decretoNomeacao, ")
                .append("t.cargoInicialCodigo as cargo, ")
                .append("t.situacaoFuncional as situacaoFuncional, ")
                .append("coalesce(t.dataNomeacao, t.dataAdmissao) as dataNomeacao, ")
                .append("coalesce(t.dataPosse, t.dataAdmissao) as dataPosseAdmissao, ")
                .append("coalesce(t.dataExercicio, t.dataAdmissao) as dataExercicio, ")
                .append("case when t.tipoAdmissao in ('70', '71') then t.dataInicioVinculoAnterior else t.dataAdmissao end as dataLotacao, ")
                .append("coalesce(ec.codigoOrgao, etc.codigoOrgao) as codigoOrgaoRegistroAdmissao, ")
                .append("ec.codigoIbge as enteOrigem, ")
                .append("t.dataTermino as dataFinal, ")
                .append("su.nome as localTrabalho, ")
                .append("'' as resolucaoRegistro, ")
                .append("(select coalesce(max(ci.classificacao), 999) from ConcursoInscrito ci ")
                .append("left join ci.cargoConcurso cc ")
                .append("where ci.cpf = t.documentosPessoais.cpf and cc.concursoCodigo = co.codigo) as classfificacaoConcurso, ")
                .append("ed.numeroEdital as edital, ")
                .append("ttc.tipoAdmissao as tipoAdmissao, ")
                .append("coalesce(ttc.acumuloCargo, :naoAcumula) as acumulaCargo, ")
                .append("ttc.especificacaoAcumuloCargo as especificacaoAcumuloCargo, ")
                .append("ttc.compatibilidadeHorario as compatibilidadeHorario, ")
                .append("un.fonteRecurso as fonteRecurso, ")
                .append("vi.tabelaPrevidenciaria as previdencia,")
                .append("(select min(cs.nivel) from CargoSalario cs where cs.salario = t.salarioInicial and cs.planoCargosCargo.cargoCodigo = t.cargoInicialCodigo) as nivel,")
                .append("(select min(_cpp.classe) from PlanoCargosCargo _cpp where _cpp.cargo = t.cargoInicial) as classe, ")
                .append("t.trabalhadorPK.entidade as entidade, ")
                .append("t.trabalhadorPK.registro as registro, ")
                .append("t.cargoAtualCodigo as cargoAtualCodigo, ")
                .append("ttc.numeroDocumento as leiAutorizativa) ")
                .append("from Trabalhador t ")
                .append("left join t.entidade e ")
                .append("left join e.tcmGo etc ")
                .append("left join t.tcmgo ttc ")
                .append("left join t.divisao di ")
                .append("left join di.tcmgo diTcm ")
                .append("left join t.concurso co ")
                .append("left join co.editais ed ")
                .append("left join t.subdivisao su ")
                .append("left join t.vinculo vi ")
                .append("left join t.dadosPessoais.instrucao i ")
                .append("left join t.aposentadoInativo ai ")
                .append("left join t.cedente ec ")
                .append("left join t.localTrabalho lo ")
                .append("left join t.unidade un ")
                .append("where etc.codigoOrgao = :codigoOrgao ")
                .append("and (diTcm.codigoTcmgo is not null or t.subdivisaoCodigo = '000000') ")
                .append("and (t.dataAdmissao between :dataBase and :dataAte or t.dataInicioVinculoAnterior between :dataBase and :dataAte)")
                .append("and (t.pensionista is null or t.pensionista <> true) ")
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
                .append(")")
                .toString();
        // The where clause drops pensioners and people counted as retired. In a
        // PREVIDENCIA_MUNICIPAL entity, that means flagged aposentado and admitted in the period.
        // Elsewhere, it means having a retirement cause whose concession date is in the period or
        // missing. The extra dataAdmissao <= dataAte test still applies when only
        // dataInicioVinculoAnterior matched. naoAcumula is bound to the ordinal of
        // AcumuloCargoTcmgo.NAO, so a null acumuloCargo is reported as that ordinal.
        return em.createQuery(jpql, CadastroPessoalAtivoVO.class)
                .setParameter("codigoOrgao", codigoOrgao)
                .setParameter("dataBase", referencia.getDataInicio())
                .setParameter("dataAte", referencia.getDataFim())
                .setParameter("instituto", EntidadeTipo.PREVIDENCIA_MUNICIPAL)
                .setParameter("naoAcumula", AcumuloCargoTcmgo.NAO.ordinal())
                .getResultList();
    }

    /**
     * Reads from cargo history instead of the worker. For each worker it keeps the history row
     * whose dataDocumento equals the latest one inside the period, so cargo, decree and dates
     * describe the last change in the period. Example: rows dated the 3rd and the 20th of the
     * reference month yield only the 20th. If two rows share that latest date, both pass. A worker
     * with no history in the period gets a null max and is never returned.
     */
    private List<CadastroPessoalAtivoVO> getCadastroPessoalAtivosComMudancaDeCargo(String codigoOrgao, TcmgoReferencia referencia) {
        String className = CadastroPessoalAtivoVO.class.getName();
        // All four date items use the first non-null of the history row's exercise, posse and
        // document dates. tipoLancamento is always '1'. nivel matches salarioAtual against the
        // history row's cargo. Unlike the admission query, the division must have a TCM code with
        // no '000000' alternative. The worker must also either have tipoCargoInicial '2' or '4' or
        // have been admitted within the period.
        String ql = new StringBuilder()
                .append("select distinct new ").append(className).append("(")
                .append("etc.codigoOrgao as orgao, ")
                .append("diTcm.codigoTcmgo as subdivisao, ")
                .append("t.documentosPessoais.cpf as cpf, ")
                .append("'1' as tipoLancamento, ")
                .append("t.nome as nome, ")
                .append("t.dadosPessoais.caracteristicasFisicas.sexo as sexo, ")
                .append("t.dataNascimento as dataNascimento, ")
                .append("t.documentosPessoais.rg.nomeMae as nomeMae, ")
                .append("t.documentosPessoais.rg.nomePai as nomePai, ")
                .append("concat(t.documentosPessoais.rg.numero, coalesce(t.documentosPessoais.rg.orgaoEmissor, '')) as rg, ")
                .append("t.documentosPessoais.tituloEleitoral.numero as tituloEleitor, ")
                .append("t.documentosPessoais.habilitacao.numero as numeroCnh, ")
                .append("t.documentosPessoais.habilitacao.categoria as categoriaCnh, ")
                .append("concat(t.documentosPessoais.documentoProfissional.tipo, '-', ")
                .append("t.documentosPessoais.documentoProfissional.uf, ' ', ")
                .append("t.documentosPessoais.documentoProfissional.numero) as registroProfissional, ")
                .append("t.documentosPessoais.pis as pis, ")
                .append("t.documentosPessoais.ctps.numero as ctps, ")
                .append("i.rais as instrucaoRais, ")
                .append("h.numeroDocumento as decretoNomeacao, ")
                .append("h.cargoCodigo as cargo, ")
                .append("t.situacaoFuncional as situacaoFuncional, ")
                .append("coalesce(h.dataExercicio, h.dataPosse, h.dataDocumento) as dataNomeacao, ")
                .append("coalesce(h.dataExercicio, h.dataPosse, h.dataDocumento) as dataPosseAdmissao, ")
                .append("coalesce(h.dataExercicio, h.dataPosse, h.dataDocumento) as dataExercicio, ")
                .append("coalesce(h.dataExercicio, h.dataPosse, h.dataDocumento) as dataLotacao, ")
                .append("coalesce(ec.codigoOrgao, etc.codigoOrgao) as codigoOrgaoRegistroAdmissao, ")
                .append("ec.codigoIbge as enteOrigem, ")
                .append("t.dataTermino as dataFinal, ")
                .append("su.nome as localTrabalho, ")
                .append("'' as resolucaoRegistro, ")
                .append("(select coalesce(max(ci.classificacao), 999) from ConcursoInscrito ci ")
                .append("left join ci.cargoConcurso cc ")
                .append("where ci.cpf = t.documentosPessoais.cpf and cc.concursoCodigo = co.codigo) as classfificacaoConcurso, ")
                .append("ed.numeroEdital as edital, ")
                .append("ttc.tipoAdmissao as tipoAdmissao, ")
                .append("coalesce(ttc.acumuloCargo, :naoAcumula) as acumulaCargo, ")
                .append("ttc.especificacaoAcumuloCargo as especificacaoAcumuloCargo, ")
                .append("ttc.compatibilidadeHorario as compatibilidadeHorario, ")
                .append("un.fonteRecurso as fonteRecurso, ")
                .append("vi.tabelaPrevidenciaria as previdencia,")
                .append("(select min(cs.nivel) from CargoSalario cs where cs.salario = t.salarioAtual and cs.planoCargosCargo.cargoCodigo = h.cargoCodigo) as nivel,")
                .append("(select min(_cpp.classe) from PlanoCargosCargo _cpp where _cpp.cargo = h.cargo) as classe, ")
                .append("t.trabalhadorPK.entidade as entidade, ")
                .append("t.trabalhadorPK.registro as registro, ")
                .append("t.cargoAtualCodigo as cargoAtualCodigo, ")
                .append("ttc.numeroDocumento as leiAutorizativa) ")
                .append("from HistoricoTrabalhadorCargo h ")
                .append("left join h.trabalhador t ")
                .append("left join t.entidade e ")
                .append("left join e.tcmGo etc ")
                .append("left join t.tcmgo ttc ")
                .append("left join t.divisao di ")
                .append("left join di.tcmgo diTcm ")
                .append("left join t.concurso co ")
                .append("left join co.editais ed ")
                .append("left join t.subdivisao su ")
                .append("left join t.vinculo vi ")
                .append("left join t.dadosPessoais.instrucao i ")
                .append("left join t.aposentadoInativo ai ")
                .append("left join t.cedente ec ")
                .append("left join t.localTrabalho lo ")
                .append("left join t.unidade un ")
                .append("where etc.codigoOrgao = :codigoOrgao ")
                .append("and diTcm.codigoTcmgo is not null ")
                .append("and (t.tipoCargoInicial in ('2','4') or t.dataAdmissao between :dataBase and :dataAte) ")
                .append("and h.dataDocumento = (")
                .append("	select max(_h.dataDocumento) from HistoricoTrabalhadorCargo _h ")
                .append("	where _h.trabalhador = h.trabalhador and _h.dataDocumento between :dataBase and :dataAte ")
                .append(") ")
                .append("and (t.pensionista is null or t.pensionista <> true) ")
                .append("and not (")
                .append("	(e.tipo = :instituto and t.aposentado = true ")
                .append(" 		and t.dataAdmissao between :dataBase and :dataAte) ")
                .append(" 	or ")
                .append(" 	(e.tipo <> :instituto and ai.causaCodigo is not null ")
                .append(" 		and (t.dataConcessaoAposentadoria between :dataBase and :dataAte ")
                .append(" 		or (t.dataConcessaoAposentadoria is null))) ")
                .append(") ")
                .toString();
        // Binds the same parameters as the admission query. The retirement exclusion in the where
        // clause is the same expression, so anyone dropped there as retired is dropped here too.
        return em.createQuery(ql, CadastroPessoalAtivoVO.class)
                .setParameter("codigoOrgao", codigoOrgao)
                .setParameter("dataBase", referencia.getDataInicio())
                .setParameter("dataAte", referencia.getDataFim())
                .setParameter("instituto", EntidadeTipo.PREVIDENCIA_MUNICIPAL)
                .setParameter("naoAcumula", AcumuloCargoTcmgo.NAO.ordinal())
                .getResultList();
    }

    /**
     * Lists people admitted before dataBase who are still in service at that date, stamped
     * tipoLancamento '3', using two queries. The first covers workers with at least one
     * cargo-history row dated up to dataAte, and the second covers those with none. No worker
     * comes from both, because one requires such a row and the other forbids it. Pensioners and
     * anyone flagged aposentado are excluded from both.
     */
    private List<CadastroPessoalAtivoVO> getCadastroPessoalAtivosAdmitidosNoExercicioAnterior(String codigoOrgao, TcmgoReferencia referencia) {
        String className = CadastroPessoalAtivoVO.class.getName();
        // The history row used is the one with the highest id among rows dated up to dataAte, so a
        // higher id wins even when its dataDocumento is earlier. The cargo comes from that row.
        // The decree also comes from it or, when its numeroDocumento is null, from the admission
        // legislation. A null dataDemissao counts as still employed; otherwise dismissal must be
        // on or after dataBase.
        String jpql = new StringBuilder()
                .append("select distinct new ").append(className).append("(")
                .append("etc.codigoOrgao as orgao, ")
                .append("diTcm.codigoTcmgo as subdivisao, ")
                .append("t.documentosPessoais.cpf as cpf, ")
                .append("'3' as tipoLancamento, ")
                .append("t.nome as nome, ")
                .append("t.dadosPessoais.caracteristicasFisicas.sexo as sexo, ")
                .append("t.dataNascimento as dataNascimento, ")
                .append("t.documentosPessoais.rg.nomeMae as nomeMae, ")
                .append("t.documentosPessoais.rg.nomePai as nomePai, ")
                .append("concat(t.documentosPessoais.rg.numero, coalesce(t.documentosPessoais.rg.orgaoEmissor, '')) as rg, ")
                .append("t.documentosPessoais.tituloEleitoral.numero as tituloEleitor, ")
                .append("t.documentosPessoais.habilitacao.numero as numeroCnh, ")
                .append("t.documentosPessoais.habilitacao.categoria as categoriaCnh, ")
                .append("concat(t.documentosPessoais.documentoProfissional.tipo, '-', ")
                .append("t.documentosPessoais.documentoProfissional.uf, ' ', ")
                .append("t.documentosPessoais.documentoProfissional.numero) as registroProfissional, ")
                .append("t.documentosPessoais.pis as pis, ")
                .append("t.documentosPessoais.ctps.numero as ctps, ")
                .append("i.rais as instrucaoRais, ")
                .append("coalesce(h.numeroDocumento, t.legislacaoAdmissaoDocumento.legadmNumero) as decretoNomeacao, ")
                .append("h.cargoCodigo as cargo, ")
                .append("t.situacaoFuncional as situacaoFuncional, ")
                .append("coalesce(t.dataNomeacao, t.dataAdmissao) as dataNomeacao, ")
                .append("coalesce(t.dataPosse, t.dataAdmissao) as dataPosseAdmissao, ")
                .append("coalesce(t.dataExercicio, t.dataAdmissao) as dataExercicio, ")
                .append("t.dataAdmissao as dataLotacao, ")
                .append("coalesce(ec.codigoOrgao, etc.codigoOrgao) as codigoOrgaoRegistroAdmissao, ")
                .append("ec.codigoIbge as enteOrigem, ")
                .append("t.dataTermino as dataFinal, ")
                .append("su.nome as localTrabalho, ")
                .append("'' as resolucaoRegistro, ")
                .append("(select coalesce(max(ci.classificacao), 999) from ConcursoInscrito ci ")
                .append("left join ci.cargoConcurso cc ")
                .append("where ci.cpf = t.documentosPessoais.cpf and cc.concursoCodigo = co.codigo) as classfificacaoConcurso, ")
                .append("ed.numeroEdital as edital, ")
                .append("ttc.tipoAdmissao as tipoAdmissao, ")
                .append("coalesce(ttc.acumuloCargo, :naoAcumula) as acumulaCargo, ")
                .append("ttc.especificacaoAcumuloCargo as especificacaoAcumuloCargo, ")
                .append("ttc.compatibilidadeHorario as compatibilidadeHorario, ")
                .append("un.fonteRecurso as fonteRecurso, ")
                .append("vi.tabelaPrevidenciaria as previdencia,")
                .append("(select min(cs.nivel) from CargoSalario cs where cs.salario = t.salarioAtual and cs.planoCargosCargo.cargoCodigo = h.cargoCodigo) as nivel,")
                .append("(select min(_cpp.classe) from PlanoCargosCargo _cpp where _cpp.cargo = h.cargo) as classe,")
                .append("t.trabalhadorPK.entidade as entidade, t.trabalhadorPK.registro as registro,")
                .append("t.cargoAtualCodigo as cargoAtualCodigo, ")
                .append("ttc.numeroDocumento as leiAutorizativa) ")
                .append("from HistoricoTrabalhadorCargo h ")
                .append("left join h.trabalhador t ")
                .append("left join t.entidade e ")
                .append("left join e.tcmGo etc ")
                .append("left join t.tcmgo ttc ")
                .append("left join t.divisao di ")
                .append("left join di.tcmgo diTcm ")
                .append("left join t.concurso co ")
                .append("left join co.editais ed ")
                .append("left join t.subdivisao su ")
                .append("left join t.vinculo vi ")
                .append("left join t.dadosPessoais.instrucao i ")
                .append("left join t.aposentadoInativo ai ")
                .append("left join t.cedente ec ")
                .append("left join t.localTrabalho lo ")
                .append("left join t.unidade un ")
                .append("where etc.codigoOrgao = :codigoOrgao ")
                .append("and (diTcm.codigoTcmgo is not null) ")
                .append("and (t.dataAdmissao < :dataBase and (t.dataDemissao is null or t.dataDemissao >= :dataBase)) ")
                .append("and (t.pensionista is null or t.pensionista <> true) ")
                .append("and (t.aposentado is null or t.aposentado <> true) ")
                .append("and h.dataDocumento <= :dataAte ")
                .append("and h.id = (")
                .append("	select max(_h.id) from HistoricoTrabalhadorCargo _h ")
                .append("	where _h.trabalhador = h.trabalhador and _h.dataDocumento <= :dataAte")
                .append(")")
                .append("")
                .toString();
        
        // No instituto parameter is bound because neither query of this method uses it. The second
        // query's rows are appended to this same list.
        List<CadastroPessoalAtivoVO> resultList = em.createQuery(jpql, CadastroPessoalAtivoVO.class)
                .setParameter("codigoOrgao", codigoOrgao)
                .setParameter("dataBase", referencia.getDataInicio())
                .setParameter("dataAte", referencia.getDataFim())
                .setParameter("naoAcumula", AcumuloCargoTcmgo.NAO.ordinal())
                .getResultList();
        
        // Trabalhadores sem histórico de cargo até o fim da referência
        String ql = new StringBuilder()
                .append("select distinct new ").append(className).append("(")
                .append("etc.codigoOrgao as orgao, ")
                .append("diTcm.codigoTcmgo as subdivisao, ")
                .append("t.documentosPessoais.cpf as cpf, ")
                .append("'3' as tipoLancamento, ")
                .append("t.nome as nome, ")
                .append("t.dadosPessoais.caracteristicasFisicas.sexo as sexo, ")
                .append("t.dataNascimento as dataNascimento, ")
                .append("t.documentosPessoais.rg.nomeMae as nomeMae, ")
                .append("t.documentosPessoais.rg.nomePai as nomePai, ")
                .append("concat(t.documentosPessoais.rg.numero, coalesce(t.documentosPessoais.rg.orgaoEmissor, '')) as rg, ")
                .append("t.documentosPessoais.tituloEleitoral.numero as tituloEleitor, ")
                .append("t.documentosPessoais.habilitacao.numero as numeroCnh, ")
                .append("t.documentosPessoais.habilitacao.categoria as categoriaCnh, ")
                .append("concat(t.documentosPessoais.documentoProfissional.tipo, '-', ")
                .append("t.documentosPessoais.documentoProfissional.uf, ' ', ")
                .append("t.documentosPessoais.documentoProfissional.numero) as registroProfissional, ")
                .append("t.documentosPessoais.pis as pis, ")
                .append("t.documentosPessoais.ctps.numero as ctps, ")
                .append("i.rais as instrucaoRais, ")
                .append("t.legislacaoAdmissaoDocumento.legadmNumero as decretoNomeacao, ")
                .append("coalesce(")
                .append("   (")
                .append("       select min(h.cargoAnteriorCodigo) from HistoricoTrabalhadorCargo h ")
                .append("       where h.trabalhador = t ")
                .append("       and coalesce(h.dataExercicio, h.dataPosse, h.dataDocumento) = (")
                .append("           select min(coalesce(_h.dataExercicio, _h.dataPosse, _h.dataDocumento)) from HistoricoTrabalhadorCargo _h ")
                .append("           where _h.trabalhador = t ")
                .append("           and coalesce(_h.dataExercicio, _h.dataPosse, _h.dataDocumento) > :dataAte ")
                .append("       )")
                .append("   )")
                .append(", t.cargoAtualCodigo) as cargo, ")
                .append("t.situacaoFuncional as situacaoFuncional, ")
                .append("coalesce(t.dataNomeacao, t.dataAdmissao) as dataNomeacao, ")
                .append("coalesce(t.dataPosse, t.dataAdmissao) as dataPosseAdmissao, ")
                .append("coalesce(t.dataExercicio, t.dataAdmissao) as dataExercicio, ")
                .append("t.dataAdmissao as dataLotacao, ")
                .append("coalesce(ec.codigoOrgao, etc.codigoOrgao) as codigoOrgaoRegistroAdmissao, ")
                .append("ec.codigoIbge as enteOrigem, ")
                .append("t.dataTermino as dataFinal, ")
                .append("su.nome as localTrabalho, ")
                .append("'' as resolucaoRegistro, ")
                .append("(select coalesce(max(ci.classificacao), 999) from ConcursoInscrito ci ")
                .append("left join ci.cargoConcurso cc ")
                .append("where ci.cpf = t.documentosPessoais.cpf and cc.concursoCodigo = co.codigo) as classfificacaoConcurso, ")
                .append("ed.numeroEdital as edital, ")
                .append("ttc.tipoAdmissao as tipoAdmissao, ")
                .append("coalesce(ttc.acumuloCargo, :naoAcumula) as acumulaCargo, ")
                .append("ttc.especificacaoAcumuloCargo as especificacaoAcumuloCargo, ")
                .append("ttc.compatibilidadeHorario as compatibilidadeHorario, ")
                .append("un.fonteRecurso as fonteRecurso, ")
                .append("vi.tabelaPrevidenciaria as previdencia,")
                .append("(select min(cs.nivel) from CargoSalario cs where cs.salario = t.salarioAtual and cs.planoCargosCargo.cargoCodigo = t.cargoAtualCodigo) as nivel,")
                .append("(select min(_cpp.classe) from PlanoCargosCargo _cpp where _cpp.cargo = t.cargoAtual) as classe,")
                .append("t.trabalhadorPK.entidade as entidade, t.trabalhadorPK.registro as registro,")
                .append("t.cargoAtualCodigo as cargoAtualCodigo, ")
                .append("ttc.numeroDocumento as leiAutorizativa) ")
                .append("from Trabalhador t ")
                .append("left join t.entidade e ")
                .append("left join e.tcmGo etc ")
                .append("left join t.tcmgo ttc ")
                .append("left join t.divisao di ")
                .append("left join di.tcmgo diTcm ")
                .append("left join t.concurso co ")
                .append("left join co.editais ed ")
                .append("left join t.subdivisao su ")
                .append("left join t.vinculo vi ")
                .append("left join t.dadosPessoais.instrucao i ")
                .append("left join t.aposentadoInativo ai ")
                .append("left join t.cedente ec ")
                .append("left join t.localTrabalho lo ")
                .append("left join t.unidade un ")
                .append("where etc.codigoOrgao = :codigoOrgao ")
                .append("and (diTcm.codigoTcmgo is not null) ")
                .append("and (t.dataAdmissao < :dataBase and (t.situacao = '1' or t.dataDemissao >= :dataBase)) ")
                .append("and (t.pensionista is null or t.pensionista <> true) ")
                .append("and (t.aposentado is null or t.aposentado <> true) ")
                .append("and not exists (select 1 from HistoricoTrabalhadorCargo h where h.trabalhador = t and h.dataDocumento <= :dataAte) ")
                .toString();
        
        // For workers without history up to dataAte, the cargo is recovered from later history.
        // Among rows whose effective date (exercise, else posse, else document date) is the
        // earliest after dataAte, the query takes the smallest cargoAnteriorCodigo, which is the
        // cargo held before that first later change. When no later row exists it falls back to
        // cargoAtualCodigo. Example: a worker now in cargo B, with one later row moving from A to
        // B, is reported in A. Here, still in service means situacao '1' or dismissal on or after
        // dataBase.
        resultList.addAll(em.createQuery(ql, CadastroPessoalAtivoVO.class)
                .setParameter("codigoOrgao", codigoOrgao)
                .setParameter("dataBase", referencia.getDataInicio())
                .setParameter("dataAte", referencia.getDataFim())
                .setParameter("naoAcumula", AcumuloCargoTcmgo.NAO.ordinal())
                .getResultList());
        
        // Rows with history come first, followed by those without. The caller re-sorts the whole
        // active list by CPF.
        return resultList;
    }

    /**
     * Selects workers whose tipoCargoInicial is '1' or '3' and who have at least one cargo-history
     * row dated inside the period, stamped tipoLancamento '5'. They are reported with their
     * current cargo, a salary level from salarioAtual, and worker-level dates rather than
     * history-row data. The history check is an exists subquery, so several rows in the period do
     * not multiply the result.
     */
    private List<CadastroPessoalAtivoVO> getCadastroPessoalAtivosEfetivosComMudancaDeCargo(String codigoOrgao, TcmgoReferencia referencia) {
        String className = CadastroPessoalAtivoVO.class.getName();
        // Besides pensioners and aposentado, the where clause drops workers in other entity types
        // who have a retirement cause. It keeps PREVIDENCIA_MUNICIPAL workers only when
        // funcionarioRpps is true. The initial cargo's cbo is compared as text: from '231000' to
        // '234999', anything starting with '239', or from '331000' to '333999'. Because this is
        // string comparison, '2315' also lies between the first two bounds. A null cbo fails every
        // test.
        String ql = new StringBuilder()
                .append("select distinct new ").append(className).append("(")
                .append("etc.codigoOrgao as orgao, ")
                .append("diTcm.codigoTcmgo as subdivisao, ")
                .append("t.documentosPessoais.cpf as cpf, ")
                .append("'5' as tipoLancamento, ")
                .append("t.nome as nome, ")
                .append("t.dadosPessoais.caracteristicasFisicas.sexo as sexo, ")
                .append("t.dataNascimento as dataNascimento, ")
                .append("t.documentosPessoais.rg.nomeMae as nomeMae, ")
                .append("t.documentosPessoais.rg.nomePai as nomePai, ")
                .append("concat(t.documentosPessoais.rg.numero, coalesce(t.documentosPessoais.rg.orgaoEmissor, '')) as rg, ")
                .append("t.documentosPessoais.tituloEleitoral.numero as tituloEleitor, ")
                .append("t.documentosPessoais.habilitacao.numero as numeroCnh, ")
                .append("t.documentosPessoais.habilitacao.categoria as categoriaCnh, ")
                .append("concat(t.documentosPessoais.documentoProfissional.tipo, '-', ")
                .append("t.documentosPessoais.documentoProfissional.uf, ' ', ")
                .append("t.documentosPessoais.documentoProfissional.numero) as registroProfissional, ")
                .append("t.documentosPessoais.pis as pis, ")
                .append("t.documentosPessoais.ctps.numero as ctps, ")
                .append("i.rais as instrucaoRais, ")
                .append("t.legislacaoAdmissaoDocumento.legadmNumero as decretoNomeacao, ")
                .append("t.cargoAtualCodigo as cargo, ")
                .append("t.situacaoFuncional as situacaoFuncional, ")
                .append("coalesce(t.dataNomeacao, t.dataAdmissao) as dataNomeacao, ")
                .append("coalesce(t.dataPosse, t.dataAdmissao) as dataPosseAdmissao, ")
                .append("coalesce(t.dataExercicio, t.dataAdmissao) as dataExercicio, ")
                .append("t.dataAdmissao as dataLotacao, ")
                .append("coalesce(ec.codigoOrgao, etc.codigoOrgao) as codigoOrgaoRegistroAdmissao, ")
                .append("ec.codigoIbge as enteOrigem, ")
                .append("t.dataTermino as dataFinal, ")
                .append("su.nome as localTrabalho, ")
                .append("'' as resolucaoRegistro, ")
                .append("(select coalesce(max(ci.classificacao), 999) from ConcursoInscrito ci ")
                .append("left join ci.cargoConcurso cc ")
                .append("where ci.cpf = t.documentosPessoais.cpf and cc.concursoCodigo = co.codigo) as classfificacaoConcurso, ")
                .append("ed.numeroEdital as edital, ")
                .append("ttc.tipoAdmissao as tipoAdmissao, ")
                .append("coalesce(ttc.acumuloCargo, :naoAcumula) as acumulaCargo, ")
                .append("ttc.especificacaoAcumuloCargo as especificacaoAcumuloCargo, ")
                .append("ttc.compatibilidadeHorario as compatibilidadeHorario, ")
                .append("un.fonteRecurso as fonteRecurso, ")
                .append("vi.tabelaPrevidenciaria as previdencia,")
                .append("(select min(cs.nivel) from CargoSalario cs where cs.salario = t.salarioAtual and cs.planoCargosCargo.cargoCodigo = t.cargoAtualCodigo) as nivel,")
                .append("(select min(_cpp.classe) from PlanoCargosCargo _cpp where _cpp.cargo = t.cargoAtual) as classe,")
                .append("t.trabalhadorPK.entidade as entidade, ")
                .append("t.trabalhadorPK.registro as registro, ")
                .append("t.cargoAtualCodigo as cargoAtualCodigo, ")
                .append("ttc.numeroDocumento) ")
                .append("from Trabalhador t ")
                .append("left join t.entidade e ")
                .append("left join e.tcmGo etc ")
                .append("left join t.tcmgo ttc ")
                .append("left join t.divisao di ")
                .append("left join di.tcmgo diTcm ")
                .append("left join t.concurso co ")
                .append("left join co.editais ed ")
                .append("left join t.subdivisao su ")
                .append("left join t.vinculo vi ")
                .append("left join t.dadosPessoais.instrucao i ")
                .append("left join t.aposentadoInativo ai ")
                .append("left join t.cedente ec ")
                .append("left join t.localTrabalho lo ")
                .append("left join t.unidade un ")
                .append("where etc.codigoOrgao = :codigoOrgao ")
                .append("and diTcm.codigoTcmgo is not null ")
                .append("and t.tipoCargoInicial in ('1', '3') ")
                .append("and exists (")
                .append("	select 1 from HistoricoTrabalhadorCargo _h ")
                .append("	where _h.trabalhador = t and _h.dataDocumento between :dataBase and :dataAte ")
                .append(") ")
                .append("and (t.pensionista is null or t.pensionista <> true) ")
                .append("and (t.aposentado is null or t.aposentado <> true) ")
                .append("and not (e.tipo <> :instituto and ai.causaCodigo is not null) ")
                .append("and (e.tipo <> :instituto or t.funcionarioRpps = true) ")
                .append("and ((t.cargoInicial.cbo >= '231000' and t.cargoInicial.cbo <= '234999') or t.cargoInicial.cbo like '239%' or (t.cargoInicial.cbo >= '331000' and t.cargoInicial.cbo <= '333999')) ")
                .toString();
        // instituto serves the two entity-type tests and naoAcumula the acumulaCargo fallback.
        // dataBase and dataAte bound only the history existence check.
        return em.createQuery(ql, CadastroPessoalAtivoVO.class)
                .setParameter("codigoOrgao", codigoOrgao)
                .setParameter("dataBase", referencia.getDataInicio())
                .setParameter("dataAte", referencia.getDataFim())
                .setParameter("instituto", EntidadeTipo.PREVIDENCIA_MUNICIPAL)
                .setParameter("naoAcumula", AcumuloCargoTcmgo.NAO.ordinal())
                .getResultList();
    }

    /**
     * Builds CadastroPessoaInativoVO rows from positional items without aliases, so the select
     * list must match the constructor's parameter order exactly. A person qualifies in one of two
     * ways: in a PREVIDENCIA_MUNICIPAL entity, by being flagged aposentado and admitted within the
     * period; in any other entity, by having a retirement cause with its concession date within
     * the period. The date item is the concession date, or dataAdmissao when concession is null.
     */
    private List<CadastroPessoaInativoVO> getCadastroPessoalInativos(String codigoOrgao, TcmgoReferencia referencia) {
        String className = CadastroPessoaInativoVO.class.getName();
        // nivel uses the initial salary and initial cargo, as the active admission query does. The
        // registering órgão is the cedente's code when present, otherwise the worker's own órgão
        // code.
        String ql = new StringBuilder()
                .append("select distinct new ").append(className).append("(")
                .append("etc.codigoOrgao, ")
                .append("diTcm.codigoTcmgo, ")
                .append("t.documentosPessoais.cpf, ")
                .append("t.nome, ")
                .append("t.dadosPessoais.caracteristicasFisicas.sexo, ")
                .append("t.dataNascimento, ")
                .append("t.documentosPessoais.rg.nomeMae, ")
                .append("t.documentosPessoais.rg.nomePai, ")
                .append("concat(t.documentosPessoais.rg.numero, coalesce(t.documentosPessoais.rg.orgaoEmissor, '')), ")
                .append("t.documentosPessoais.tituloEleitoral.numero, ")
                .append("t.documentosPessoais.habilitacao.numero, ")
                .append("t.documentosPessoais.habilitacao.categoria, ")
                .append("concat(t.documentosPessoais.documentoProfissional.tipo, '-', ")
                .append("t.documentosPessoais.documentoProfissional.uf, ' ', ")
                .append("t.documentosPessoais.documentoProfissional.numero), ")
                .append("t.documentosPessoais.pis, ")
                .append("t.documentosPessoais.ctps.numero, ")
                .append("i.rais, ")
                .append("t.numeroConcessaoAposentadoria, ")
                .append("t.cargoInicialCodigo, ")
                .append("t.legislacaoAdmissaoDocumento.legadmNumero, ")
                .append("coalesce(t.dataConcessaoAposentadoria, t.dataAdmissao), ")
                .append("coalesce(ec.codigoOrgao, etc.codigoOrgao), ")
                .append("'', ")
                .append("ttc.tipoAdmissao, ")
                .append("vi.tabelaPrevidenciaria,")
                .append("(select min(cs.nivel) from CargoSalario cs where cs.salario = t.salarioInicial and cs.planoCargosCargo.cargoCodigo = t.cargoInicialCodigo),")
                .append("(select _cpp.classe from PlanoCargosCargo _cpp where _cpp.cargo = t.cargoInicial)")
                .append(") ")
                .append("from Trabalhador t ")
                .append("join t.entidade e ")
                .append("left join t.tcmgo ttc ")
                .append("left join t.vinculo vi ")
                .append("left join t.entidade e ")
                .append("left join e.tcmGo etc ")
                .append("left join t.divisao di ")
                .append("left join di.tcmgo diTcm ")
                .append("left join t.aposentadoInativo ai ")
                .append("left join t.dadosPessoais.instrucao i ")
                .append("left join t.cedente ec ")
                .append("where etc.codigoOrgao = :codigoOrgao ")
                .append("and diTcm.codigoTcmgo is not null ")
                .append("and ")
                .append("(")
                .append("	(e.tipo = :instituto and t.aposentado = true ")
                .append("		and t.dataAdmissao between :dataBase and :dataAte) ")
                .append("	or ")
                .append("	(e.tipo <> :instituto and ai.causaCodigo is not null ")
                .append("		and (t.dataConcessaoAposentadoria between :dataBase and :dataAte) ")
                .append("	) ")
                .append(") ")
                .toString();
        // Only the órgão code, the period bounds and the entity type are bound. This query has no
        // acumulaCargo item, so naoAcumula is not set.
        List<CadastroPessoaInativoVO> inativos = em.createQuery(ql, CadastroPessoaInativoVO.class)
                .setParameter("codigoOrgao", codigoOrgao)
                .setParameter("dataBase", referencia.getDataInicio())
                .setParameter("dataAte", referencia.getDataFim())
                .setParameter("instituto", EntidadeTipo.PREVIDENCIA_MUNICIPAL)
                .getResultList();
        return inativos;
    }
    
    /**
     * Counterpart of the period query, with the same select list, but it picks retirements already
     * in place before dataBase. For PREVIDENCIA_MUNICIPAL entities that means flagged aposentado,
     * admitted before dataBase, and either never dismissed or dismissed before dataBase. For other
     * entities it means a retirement cause with its concession before dataBase. Example: with
     * dataBase on a January 1st, a concession in the previous November qualifies here, while one
     * in that January is left to the period query.
     */
    private List<CadastroPessoaInativoVO> getCadastroPessoalInativosNaReferenciaAnterior(String codigoOrgao, TcmgoReferencia referencia) {
        String className = CadastroPessoaInativoVO.class.getName();
        String ql = new StringBuilder()
                .append("select distinct new ").append(className).append("(")
                .append("etc.codigoOrgao, ")
                .append("diTcm.codigoTcmgo, ")
                .append("t.documentosPessoais.cpf, ")
                .append("t.nome, ")
                .append("t.dadosPessoais.caracteristicasFisicas.sexo, ")
                .append("t.dataNascimento, ")
                .append("t.documentosPessoais.rg.nomeMae, ")
                .append("t.documentosPessoais.rg.nomePai, ")
                .append("concat(t.documentosPessoais.rg.numero, coalesce(t.documentosPessoais.rg.orgaoEmissor, '')), ")
                .append("t.documentosPessoais.tituloEleitoral.numero, ")
                .append("t.documentosPessoais.habilitacao.numero, ")
                .append("t.documentosPessoais.habilitacao.categoria, ")
                .append("concat(t.documentosPessoais.documentoProfissional.tipo, '-', ")
                .append("t.documentosPessoais.documentoProfissional.uf, ' ', ")
                .append("t.documentosPessoais.documentoProfissional.numero), ")
                .append("t.documentosPessoais.pis, ")
                .append("t.documentosPessoais.ctps.numero, ")
                .append("i.rais, ")
                .append("t.numeroConcessaoAposentadoria, ")
                .append("t.cargoInicialCodigo, ")
                .append("t.legislacaoAdmissaoDocumento.legadmNumero, ")
                .append("coalesce(t.dataConcessaoAposentadoria, t.dataAdmissao), ")
                .append("coalesce(ec.codigoOrgao, etc.codigoOrgao), ")
                .append("'', ")
                .append("ttc.tipoAdmissao, ")
                .append("vi.tabelaPrevidenciaria,")
                .append("(select min(cs.nivel) from CargoSalario cs where cs.salario = t.salarioInicial and cs.planoCargosCargo.cargoCodigo = t.cargoInicialCodigo),")
                .append("(select _cpp.classe from PlanoCargosCargo _cpp where _cpp.cargo = t.cargoInicial)")
                .append(") ")
                .append("from Trabalhador t ")
                .append("join t.entidade e ")
                .append("left join t.tcmgo ttc ")
                .append("left join t.vinculo vi ")
                .append("left join t.entidade e ")
                .append("left join e.tcmGo etc ")
                .append("left join t.divisao di ")
                .append("left join di.tcmgo diTcm ")
                .append("left join t.aposentadoInativo ai ")
                .append("left join t.dadosPessoais.instrucao i ")
                .append("left join t.cedente ec ")
                .append("where etc.codigoOrgao = :codigoOrgao ")
                .append("and diTcm.codigoTcmgo is not null ")
                .append("and ")
                .append("(")
                .append("	(e.tipo = :instituto and t.aposentado = true ")
                .append(" and (t.dataAdmissao < :dataBase and (t.dataDemissao is null or t.dataDemissao < :dataBase))) ")
                .append("	or ")
                .append("	(e.tipo <> :instituto and ai.causaCodigo is not null ")
                .append(" and (t.dataConcessaoAposentadoria < :dataBase)) ")
                .append("	) ")
                .toString();
        // Only dataBase is bound, because this where clause never compares against the period end.
        List<CadastroPessoaInativoVO> inativos = em.createQuery(ql, CadastroPessoaInativoVO.class)
                .setParameter("codigoOrgao", codigoOrgao)
                .setParameter("dataBase", referencia.getDataInicio())
                .setParameter("instituto", EntidadeTipo.PREVIDENCIA_MUNICIPAL)
                .getResultList();
        return inativos;
    }

    /**
     * Joins each Pensionista to the deceased worker (rm) and to the pensioner's own worker record
     * (rp) with inner joins, so a pension lacking either is not returned. Personal, division,
     * entity and órgão data come from rp. The deceased's CPF, death date, admission legislation,
     * cargo and salary level come from rm, and the registering órgão prefers rm's cedente over
     * rp's entity code. Items are positional; rg comes before nomeMae here, whereas the retiree
     * queries put it after nomePai.
     */
    private List<CadastroPessoaPensionistaVO> getCadastroPessoalPensionistas(String codigoOrgao, TcmgoReferencia referencia) {
        String className = CadastroPessoaPensionistaVO.class.getName();
        // A pensioner qualifies when flagged pensionista and admitted within the period. When
        // cargaInicial is true, a pensioner also qualifies with situacao '1' and admission on or
        // before dataAte, which takes in pensions granted in earlier periods. The deceased's cargo
        // is the current one, else the initial one. No sorting is applied to pensioners in this
        // class.
        String ql = new StringBuilder()
                .append("select distinct new ").append(className).append("(")
                .append("etc.codigoOrgao, ")
                .append("diTcm.codigoTcmgo, ")
                .append("rp.documentosPessoais.cpf, ")
                .append("rp.nome, ")
                .append("rp.dadosPessoais.caracteristicasFisicas.sexo, ")
                .append("rp.dataNascimento, ")
                .append("concat(rp.documentosPessoais.rg.numero, coalesce(rp.documentosPessoais.rg.orgaoEmissor, '')), ")
                .append("rp.documentosPessoais.rg.nomeMae, ")
                .append("rp.documentosPessoais.rg.nomePai, ")
                .append("rp.documentosPessoais.tituloEleitoral.numero, ")
                .append("rp.documentosPessoais.habilitacao.numero, ")
                .append("rp.documentosPessoais.habilitacao.categoria, ")
                .append("concat(rp.documentosPessoais.documentoProfissional.tipo, '-', ")
                .append("rp.documentosPessoais.documentoProfissional.uf, ' ', ")
                .append("rp.documentosPessoais.documentoProfissional.numero), ")
                .append("rp.documentosPessoais.pis, ")
                .append("rp.documentosPessoais.ctps.numero, ")
                .append("i.rais, ")
                .append("rp.legislacaoAdmissaoDocumento.legadmNumero, ")
                .append("ttc.regraPensionistaCodigo, ")
                .append("rm.documentosPessoais.cpf, ")
                .append("rm.dadosPessoais.registroObito.dataHoraObito, ")
                .append("rm.legislacaoAdmissaoDocumento.legadmNumero, ")
                .append("coalesce(rm.cargoAtualCodigo, rm.cargoInicialCodigo), ")
                .append("rp.dataConcessaoPensao, ")
                .append("coalesce(ec.codigoOrgao, etc.codigoOrgao), ")
                .append("'', ")
                .append("ttc.tipoAdmissao, ")
                .append("vi.tabelaPrevidenciaria, ")
                .append("(select min(cs.nivel) from CargoSalario cs where cs.salario = rm.salarioInicial and cs.planoCargosCargo.cargoCodigo = rm.cargoInicialCodigo),")
                .append("(select _cpp.classe from PlanoCargosCargo _cpp where _cpp.cargo = rm.cargoInicial)")
                .append(") ")
                .append("from Pensionista p ")
                .append("join p.trabalhadorRegistroMorto rm ")
                .append("join p.trabalhadorPensionista rp ")
                .append("left join rp.tcmgo ttc ")
                .append("left join rp.divisao di ")
                .append("left join di.tcmgo diTcm ")
                .append("left join rp.vinculo vi ")
                .append("left join rp.entidade e ")
                .append("left join e.tcmGo etc ")
                .append("left join rp.aposentadoInativo ai ")
                .append("left join rp.dadosPessoais.instrucao i ")
                .append("left join rm.cedente ec ")
                .append("where etc.codigoOrgao = :codigoOrgao ")
                .append("and diTcm.codigoTcmgo is not null ")
                .append("and rp.pensionista = true ")
                .append("and (")
                .append("	(rp.dataAdmissao between :dataBase and :dataAte) ")
                .append("	or (")
                .append("		:cargaInicial = true and rp.situacao = '1' and rp.dataAdmissao <= :dataAte ")
                .append("	)")
                .append(") ")
                .toString();

        // :cargaInicial is bound from isReferenciaDeJaneiro or isCargaInicial, so the wider
        // active-pensioner branch applies in January references and in initial loads.
        return em.createQuery(ql, CadastroPessoaPensionistaVO.class)
                .setParameter("codigoOrgao", codigoOrgao)
                .setParameter("dataBase", referencia.getDataInicio())
                .setParameter("dataAte", referencia.getDataFim())
                .setParameter("cargaInicial", referencia.isReferenciaDeJaneiro() || referencia.isCargaInicial())
                .getResultList();
    }
}
