/*
 * Gathers the active, inactive and pensioner personnel records of one division for one reference
 * period using JPQL constructor queries, and hands them with the target directory to
 * ArquivoCadastroDePessoal's gerarArquivo. gerar is the entry point: it builds the three lists in
 * the order active, inactive, pensioner, and only then calls the builder's final step. The active
 * list and the inactive list are each built by concatenating several queries and sorting the
 * result by CPF. For a January reference or an initial load, extra queries add people whose
 * admission or retirement falls before the period. Every query reads through the injected
 * EntityManager and takes the reference's start and end dates as :dataBase and :dataAte.
 */
package br.com.zalleto.sipweb.impl.tcetcm.go;

import br.com.zalleto.sip.business.impl.go.tcm.TcmgoFormatter;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoHelper;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoReferencia;
import br.com.zalleto.sip.business.impl.go.tcm.arquivos.ArquivoCadastroDePessoal;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.persistence.entity.AcumuloCargoTcmgo;
import br.com.zalleto.sip.persistence.entity.DivisaoPK;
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
 * Container transactions are not supported, so each method runs without a container-managed
 * transaction; every query this bean issues is a select.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class ArquivoCadastroPessoalServiceNEW {

    /**
     * The bean's only state, injected by the container from the sipwebPU persistence unit; every
     * query method creates its query from it.
     */
    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;
    /**
     * Java evaluates the chained arguments left to right, so the active queries run first, then
     * the inactive ones, then the pensioner one, and gerarArquivo is called only after all of them
     * return. A query failure propagates before that call. The getters declare no checked
     * exceptions, so IOException and BusinessExceptionList can only come from the builder chain.
     */
    public void gerar(OrgaoTcmgo orgaoTcmgo, TcmgoReferencia referencia, Path orgaoDirectory, TcmgoHelper helper) throws IOException, BusinessExceptionList {
        // A new formatter is created on every call and given to the builder together with the
        // caller's helper, so no formatter instance is shared between generations.
        final TcmgoFormatter formatter = new TcmgoFormatter();
        // The inactive getter receives the OrgaoTcmgo and builds its own DivisaoPK, while the
        // active and pensioner getters get a key built here from the same entity and division
        // codes, so all three lists cover the same division.
        new ArquivoCadastroDePessoal(formatter, helper).referencia(referencia).
                ativos(getCadastroPessoalAtivos(new DivisaoPK(orgaoTcmgo.getCodigoEntidade(), orgaoTcmgo.getCodigoDivisao()), referencia)).
                inativos(getCadastroPessoalInativos(orgaoTcmgo, referencia)).
                pensionistas(getCadastroPessoalPensionistas(new DivisaoPK(orgaoTcmgo.getCodigoEntidade(), orgaoTcmgo.getCodigoDivisao()), referencia)).
                gerarArquivo(orgaoDirectory);

    }

    /**
     * Concatenates four active-personnel sources, each stamping its own tipoLancamento. The
     * sources are: admissions in the period ('1', or '4' for admission types 70 and 71); the
     * latest cargo change in the period ('1'); people admitted before the period ('3', January or
     * initial load only); and workers with tipoCargoInicial '1' or '3', a listed CBO and a cargo
     * change in the period ('5'). Each query's distinct only works within that query, so one
     * worker can appear in more than one source, for example once with '1' and once with '5'.
     */
    private List<CadastroPessoalAtivoVO> getCadastroPessoalAtivos(DivisaoPK divisaoPK, TcmgoReferencia referencia) {
        // The list starts empty; if every query returns nothing, an empty list reaches the
        // builder.
        List<CadastroPessoalAtivoVO> resultList = new ArrayList<>();
        resultList.addAll(getCadastroPessoalAtivosAdmitidosNaReferencia(divisaoPK, referencia));
        resultList.addAll(getCadastroPessoalAtivosComMudancaDeCargo(divisaoPK, referencia));
        // Only for a January reference or an initial load are workers admitted before dataBase and
        // still employed added, which gives the full active roster rather than only the period's
        // movements.
        if (referencia.isReferenciaDeJaneiro() || referencia.isCargaInicial()) {
            resultList.addAll(getCadastroPessoalAtivosAdmitidosNoExercicioAnterior(divisaoPK, referencia));
        }
        // Runs for every reference, whatever the January or initial-load condition.
        resultList.addAll(getCadastroPessoalAtivosEfetivosComMudancaDeCargo(divisaoPK, referencia));
        // Collections.sort is stable, so rows with the same CPF keep the order in which they were
        // appended: admission rows, cargo-change rows, previous-exercise rows, then tipo '5' rows.
        // A null CPF on either side makes String.compareTo throw NullPointerException, which
        // aborts the whole generation.
        Collections.sort(resultList,new Comparator<CadastroPessoalAtivoVO>() {
            @Override
            public int compare(CadastroPessoalAtivoVO o1, CadastroPessoalAtivoVO o2) {
                // String.compareTo compares character by character, so CPFs stored as digit
                // strings of equal length sort in numeric order; for example "01234567890" comes
                // before "10987654321".
                return o1.getCpf().compareTo(o2.getCpf());
            }
        });
        // The caller receives this freshly built list, sorted in place.
        return resultList;
    }

    /**
     * Public entry for the inactive list. It takes the division from the OrgaoTcmgo and always
     * adds the retirements dated in the period. For a January reference or an initial load it also
     * adds people retired before dataBase. The two queries can never return the same worker,
     * because their date conditions exclude each other branch by branch. The combined list is then
     * sorted by CPF, the same way as the active list.
     */
    public List<CadastroPessoaInativoVO> getCadastroPessoalInativos(OrgaoTcmgo orgaoTcmgo, TcmgoReferencia referencia) {
        List<CadastroPessoaInativoVO> resultList = new ArrayList<>();
        // Passing a DivisaoPK makes Java choose the private overload, which runs the query; this
        // public method only assembles and sorts.
        resultList.addAll(getCadastroPessoalInativos(new DivisaoPK(orgaoTcmgo.getCodigoEntidade(), orgaoTcmgo.getCodigoDivisao()), referencia));
        // Same January or initial-load condition as the active list, so both lists switch to full
        // rosters together.
        if (referencia.isReferenciaDeJaneiro() || referencia.isCargaInicial()) {
            resultList.addAll(getCadastroPessoalInativosNaReferenciaAnterior(new DivisaoPK(orgaoTcmgo.getCodigoEntidade(), orgaoTcmgo.getCodigoDivisao()), referencia));
        }
        // The sort is stable, so for equal CPFs the period rows stay ahead of the earlier ones; a
        // null CPF throws NullPointerException here too.
        Collections.sort(resultList,new Comparator<CadastroPessoaInativoVO>() {
            @Override
            public int compare(CadastroPessoaInativoVO o1, CadastroPessoaInativoVO o2) {
                return o1.getCpf().compareTo(o2.getCpf());
            }
        });
        // Returns a new list, so callers may change it without touching query results.
        return resultList;
    }

    /**
     * Selects workers of the division whose dataAdmissao, or dataInicioVinculoAnterior, lies
     * within the period, and who are neither pensioners nor retired. They must also have no
     * HistoricoTrabalhadorCargo row dated up to dataAte; workers with such rows are left to the
     * history-based queries. The division must have a codigoTcmgo, unless the worker's
     * localTrabalhoCodigo is '000000'. For a PREVIDENCIA_MUNICIPAL entity, only workers with
     * funcionarioRpps true pass; for any other entity, workers with a retirement cause are
     * dropped.
     */
    private List<CadastroPessoalAtivoVO> getCadastroPessoalAtivosAdmitidosNaReferencia(DivisaoPK divisaoPK, TcmgoReferencia referencia) {
        // JPQL constructor expressions need the fully qualified class name. Their arguments bind
        // to the constructor by position, not by alias, so the select list must keep the VO
        // constructor's parameter order.
        String className = CadastroPessoalAtivoVO.class.getName();
        // Admission types 70 and 71 switch tipoLancamento to '4' and dataLotacao to
        // dataInicioVinculoAnterior; otherwise dataAdmissao is used. Missing nomeação, posse and
        // exercício dates fall back to dataAdmissao. The classification subquery yields 999 when
        // the CPF has no inscription in the worker's concurso, because max over no rows is null.
        // The professional register is tipo-uf numero, so "X", "GO" and "123" give "X-GO 123". The
        // RG is its number followed by the issuer, or nothing. nivel and classe use the initial
        // cargo and initial salary, taking the smallest match.
        String ql = new StringBuilder().append(
                "select distinct new ")
                .append(className).append("(diTcm.codigoOrgao as orgao, ")
                .append("diTcm.codigoTcmgo as subdivisao, ")
                .append("t.documentosPessoais.cpf as cpf, ")
                .append("case when t.tipoAdmissao in ('70', '71') then '4' else '1' end as tipoLancamento, ")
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
                .append("t.cargoInicialCodigo as cargo, ")
                .append("t.situacaoFuncional as situacaoFuncional, ")
                .append("coalesce(t.dataNomeacao, t.dataAdmissao) as dataNomeacao, ")
                .append("coalesce(t.dataPosse, t.dataAdmissao) as dataPosseAdmissao, ")
                .append("coalesce(t.dataExercicio, t.dataAdmissao) as dataExercicio, ")
                .append("case when t.tipoAdmissao in ('70', '71') then t.dataInicioVinculoAnterior else t.dataAdmissao end as dataLotacao, ")
                .append("coalesce(ttc.codigoOrgaoCedente, diTcm.codigoOrgao) as codigoOrgaoRegistroAdmissao, ")
                .append("ec.codigoIbge as enteOrigem, ")
                .append("t.dataTermino as dataFinal, ")
                .append("lo.nome as localTrabalho, ")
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
                .append("where di.divisaoPK = :divisaoPK ")
                .append("and (diTcm.codigoTcmgo is not null or t.localTrabalhoCodigo = '000000') ")
                .append("and (t.dataAdmissao between :dataBase and :dataAte or t.dataInicioVinculoAnterior between :dataBase and :dataAte)")
                .append("and (t.pensionista is null or t.pensionista <> true) ")
                .append("and (t.aposentado is null or t.aposentado <> true) ")
                .append("and not (e.tipo <> :instituto and ai.causaCodigo is not null) ")
                .append("and (e.tipo <> :instituto or t.funcionarioRpps = true) ")
                .append("and 0 = (")
                .append("	select coalesce(count(h.id), 0) from HistoricoTrabalhadorCargo h ")
                .append("	where h.trabalhador = t and h.dataDocumento <= :dataAte")
                .append(")").toString();
        // dataBase and dataAte are the reference's start and end dates, and between includes both
        // ends. naoAcumula receives the ordinal of AcumuloCargoTcmgo.NAO, so a worker with no
        // acumuloCargo value gets that enum position as a number. instituto is bound because the
        // entity-type rules compare against it.
        return em.createQuery(ql, CadastroPessoalAtivoVO.class).
                setParameter("divisaoPK", divisaoPK).
                setParameter("dataBase", referencia.getDataInicio()).
                setParameter("dataAte", referencia.getDataFim()).
                setParameter("instituto", EntidadeTipo.PREVIDENCIA_MUNICIPAL).
                setParameter("naoAcumula", AcumuloCargoTcmgo.NAO.ordinal()).
                getResultList();
    }

    /**
     * Reads HistoricoTrabalhadorCargo and keeps, for each worker, the rows whose dataDocumento
     * equals that worker's latest dataDocumento within the period. A worker with several changes
     * in the period is therefore reported with the last one; if several rows share that date and
     * differ in projected values, each yields a row. Only workers with tipoCargoInicial '2' or
     * '4', or admitted in the period, qualify. The pensioner, retired and PREVIDENCIA_MUNICIPAL
     * rules are the same as in the admission query. A worker admitted in the period who is
     * excluded there for having history up to dataAte can be reported here instead.
     */
    private List<CadastroPessoalAtivoVO> getCadastroPessoalAtivosComMudancaDeCargo(DivisaoPK divisaoPK, TcmgoReferencia referencia) {
        // The same VO constructor is used as in the admission query, so the select items must stay
        // aligned with it position by position.
        String className = CadastroPessoalAtivoVO.class.getName();
        // tipoLancamento is fixed at '1', and the decree and cargo come from the history row. All
        // four dates use the same fallback chain. For example, a row with no exercício date, posse
        // on day 10 and document on day 5 reports day 10 in every date column. nivel pairs the
        // worker's current salary with the history row's cargo. Unlike the admission query, a
        // division without codigoTcmgo is never accepted here.
        String ql = new StringBuilder().append(
                "select distinct new ")
                .append(className).append("(diTcm.codigoOrgao as orgao, ")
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
                .append("coalesce(ttc.codigoOrgaoCedente, diTcm.codigoOrgao) as codigoOrgaoRegistroAdmissao, ")
                .append("ec.codigoIbge as enteOrigem, ")
                .append("t.dataTermino as dataFinal, ")
                .append("lo.nome as localTrabalho, ")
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
                .append("where di.divisaoPK = :divisaoPK ")
                .append("and diTcm.codigoTcmgo is not null ")
                .append("and (t.tipoCargoInicial in ('2','4') or t.dataAdmissao between :dataBase and :dataAte) ")
                .append("and h.dataDocumento = (")
                .append("	select max(_h.dataDocumento) from HistoricoTrabalhadorCargo _h ")
                .append("	where _h.trabalhador = h.trabalhador and _h.dataDocumento between :dataBase and :dataAte ")
                .append(") ")
                .append("and (t.pensionista is null or t.pensionista <> true) ")
                .append("and (t.aposentado is null or t.aposentado <> true) ")
                .append("and not (e.tipo <> :instituto and ai.causaCodigo is not null) ")
                .append("and (e.tipo <> :instituto or t.funcionarioRpps = true) ").toString();
        // Same parameters as the admission query; :dataBase and :dataAte also bound the subquery
        // that finds each worker's latest history date.
        return em.createQuery(ql, CadastroPessoalAtivoVO.class).
                setParameter("divisaoPK", divisaoPK).
                setParameter("dataBase", referencia.getDataInicio()).
                setParameter("dataAte", referencia.getDataFim()).
                setParameter("instituto", EntidadeTipo.PREVIDENCIA_MUNICIPAL).
                setParameter("naoAcumula", AcumuloCargoTcmgo.NAO.ordinal()).
                getResultList();
    }

    /**
     * Builds rows with tipoLancamento '3' for workers admitted before the period and not dismissed
     * before it. It uses two queries, split by whether the worker has a HistoricoTrabalhadorCargo
     * row dated up to dataAte: the first covers those who do, the second those who do not, so no
     * worker comes from both. Neither query applies the PREVIDENCIA_MUNICIPAL rules used by the
     * other active sources. Both exclude pensioners and retired workers in the same way.
     */
    private List<CadastroPessoalAtivoVO> getCadastroPessoalAtivosAdmitidosNoExercicioAnterior(DivisaoPK divisaoPK, TcmgoReferencia referencia) {
        // Both queries use this class name and select items without aliases; position alone
        // decides which constructor parameter receives each value.
        String className = CadastroPessoalAtivoVO.class.getName();
        // For each worker, takes the history row with the greatest id among those dated up to
        // dataAte, so the highest id wins even if another row has a later dataDocumento. The cargo
        // comes from that row, and the decree falls back to the admission legislation when the row
        // has no document number. nivel and classe pair the current salary with that row's cargo.
        // The dates fall back to dataAdmissao, and dataLotacao is dataAdmissao itself. The worker
        // needs an empty dataDemissao or one on or after dataBase.
        String qlComHistorico = new StringBuilder().append( "select distinct new ")
                .append(className).append("(diTcm.codigoOrgao, ")
                .append("diTcm.codigoTcmgo, ")
                .append("t.documentosPessoais.cpf, ")
                .append("'3', ")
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
                .append("coalesce(h.numeroDocumento, t.legislacaoAdmissaoDocumento.legadmNumero), ")
                .append("h.cargoCodigo, ")
                .append("t.situacaoFuncional, ")
                .append("coalesce(t.dataNomeacao, t.dataAdmissao), ")
                .append("coalesce(t.dataPosse, t.dataAdmissao), ")
                .append("coalesce(t.dataExercicio, t.dataAdmissao), ")
                .append("t.dataAdmissao, ")
                .append("coalesce(ttc.codigoOrgaoCedente, diTcm.codigoOrgao), ")
                .append("ec.codigoIbge, ")
                .append("t.dataTermino, ")
                .append("lo.nome, ")
                .append("'', ")
                .append("(select coalesce(max(ci.classificacao), 999) from ConcursoInscrito ci ")
                .append("left join ci.cargoConcurso cc ")
                .append("where ci.cpf = t.documentosPessoais.cpf and cc.concursoCodigo = co.codigo), ")
                .append("ed.numeroEdital, ")
                .append("ttc.tipoAdmissao, ")
                .append("coalesce(ttc.acumuloCargo, :naoAcumula), ")
                .append("ttc.especificacaoAcumuloCargo, ")
                .append("ttc.compatibilidadeHorario, ")
                .append("un.fonteRecurso, ")
                .append("vi.tabelaPrevidenciaria,")
                .append("(select min(cs.nivel) from CargoSalario cs where cs.salario = t.salarioAtual and cs.planoCargosCargo.cargoCodigo = h.cargoCodigo),")
                .append("(select min(_cpp.classe) from PlanoCargosCargo _cpp where _cpp.cargo = h.cargo),")
                .append("t.trabalhadorPK.entidade, ")
                .append("t.trabalhadorPK.registro, ")
                .append("t.cargoAtualCodigo, ")
                .append("ttc.numeroDocumento as leiAutorizativa) ")
                .append("from HistoricoTrabalhadorCargo h ")
                .append("left join h.trabalhador t ")
                .append("left join t.entidade e ")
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
                .append("where di.divisaoPK = :divisaoPK ")
                .append("and (diTcm.codigoTcmgo is not null) ")
                .append("and (t.dataAdmissao < :dataBase and (t.dataDemissao is null or t.dataDemissao >= :dataBase)) ")
                .append("and (t.pensionista is null or t.pensionista <> true) ")
                .append("and (t.aposentado is null or t.aposentado <> true) ")
                .append("and (h.dataDocumento <= :dataAte) ")
                .append("and (h.id = (")
                .append("	select max(_h.id) from HistoricoTrabalhadorCargo _h ")
                .append("	where _h.trabalhador = h.trabalhador and _h.dataDocumento <= :dataAte")
                .append("))")
                .append("").toString();
        // :instituto is not bound because this query text does not use it; JPA's setParameter
        // throws IllegalArgumentException for a name that does not occur in the query.
        List<CadastroPessoalAtivoVO> resultList = em.createQuery(qlComHistorico, CadastroPessoalAtivoVO.class).
                setParameter("divisaoPK", divisaoPK).
                setParameter("dataBase", referencia.getDataInicio()).
                setParameter("dataAte", referencia.getDataFim()).
                setParameter("naoAcumula", AcumuloCargoTcmgo.NAO.ordinal()).
                getResultList();
        // For workers with no history up to dataAte, the cargo is the cargoAnteriorCodigo of the
        // earliest change that takes effect after dataAte, that is, the cargo held at the end of
        // the period. Only when no later change exists is cargoAtualCodigo used. For example, a
        // worker now in cargo B whose only history row takes effect after the period with previous
        // cargo A is reported in A. nivel and classe are computed from cargoAtualCodigo and
        // cargoAtual. A worker qualifies with situacao '1' or a dataDemissao on or after dataBase.
        String ql = new StringBuilder().append("select distinct new ")
                .append(className).append("(diTcm.codigoOrgao, ")
                .append("diTcm.codigoTcmgo, ")
                .append("t.documentosPessoais.cpf, ")
                .append("'3', ")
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
                .append("t.legislacaoAdmissaoDocumento.legadmNumero, ")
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
                .append(", t.cargoAtualCodigo), ")
                .append("t.situacaoFuncional, ")
                .append("coalesce(t.dataNomeacao, t.dataAdmissao), ")
                .append("coalesce(t.dataPosse, t.dataAdmissao), ")
                .append("coalesce(t.dataExercicio, t.dataAdmissao), ")
                .append("t.dataAdmissao, ")
                .append("coalesce(ttc.codigoOrgaoCedente, diTcm.codigoOrgao), ")
                .append("ec.codigoIbge, ")
                .append("t.dataTermino, ")
                .append("lo.nome, ")
                .append("'', ")
                .append("(select coalesce(max(ci.classificacao), 999) from ConcursoInscrito ci ")
                .append("left join ci.cargoConcurso cc ")
                .append("where ci.cpf = t.documentosPessoais.cpf and cc.concursoCodigo = co.codigo), ")
                .append("ed.numeroEdital, ")
                .append("ttc.tipoAdmissao, ")
                .append("coalesce(ttc.acumuloCargo, :naoAcumula), ")
                .append("ttc.especificacaoAcumuloCargo, ")
                .append("ttc.compatibilidadeHorario, ")
                .append("un.fonteRecurso, ")
                .append("vi.tabelaPrevidenciaria,")
                .append("(select min(cs.nivel) from CargoSalario cs where cs.salario = t.salarioAtual and cs.planoCargosCargo.cargoCodigo = t.cargoAtualCodigo),")
                .append("(select min(_cpp.classe) from PlanoCargosCargo _cpp where _cpp.cargo = t.cargoAtual),")
                .append("t.trabalhadorPK.entidade, t.trabalhadorPK.registro,")
                .append("t.cargoAtualCodigo, ")
                .append("ttc.numeroDocumento as leiAutorizativa) ")
                .append("from Trabalhador t ")
                .append("left join t.entidade e ")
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
                .append("where di.divisaoPK = :divisaoPK ")
                .append("and (diTcm.codigoTcmgo is not null) ")
                .append("and (t.dataAdmissao < :dataBase and (t.situacao = '1' or t.dataDemissao >= :dataBase)) ")
                .append("and (t.pensionista is null or t.pensionista <> true) ")
                .append("and (t.aposentado is null or t.aposentado <> true) ")
                .append("and not exists (select 1 from HistoricoTrabalhadorCargo h where h.trabalhador = t and h.dataDocumento <= :dataAte) ")
                .toString();
        // Rows without history are appended after those with history; the CPF sort in
        // getCadastroPessoalAtivos later decides their final order.
        resultList.addAll(em.createQuery(ql, CadastroPessoalAtivoVO.class).
                setParameter("divisaoPK", divisaoPK).
                setParameter("dataBase", referencia.getDataInicio()).
                setParameter("dataAte", referencia.getDataFim()).
                setParameter("naoAcumula", AcumuloCargoTcmgo.NAO.ordinal()).
                getResultList());
        return resultList;
    }

    /**
     * Reports tipoLancamento '5' for workers whose tipoCargoInicial is '1' or '3' and who have at
     * least one HistoricoTrabalhadorCargo row dated in the period. The initial cargo's CBO must be
     * between '231000' and '234999', start with '239', or be between '331000' and '333999'. These
     * are string comparisons, which agree with numeric order for six-digit codes: '232100' passes
     * and '235000' does not. The path t.cargoInicial.cbo has no join alias, which JPQL treats as
     * an inner join, so workers without an initial cargo are not selected. Such a worker admitted
     * in the period can also appear in the cargo-change query with '1'.
     */
    private List<CadastroPessoalAtivoVO> getCadastroPessoalAtivosEfetivosComMudancaDeCargo(DivisaoPK divisaoPK, TcmgoReferencia referencia) {
        String className = CadastroPessoalAtivoVO.class.getName();
        // Unlike the other history-driven sources, the cargo here is the worker's current cargo
        // and the dates come from the worker record. They fall back to dataAdmissao, and
        // dataLotacao is the admission date; nivel and classe use the current salary and current
        // cargo.
        String ql = new StringBuilder().append(
                "select distinct new ")
                .append(className).append("(diTcm.codigoOrgao as orgao, ")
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
                .append("coalesce(ttc.codigoOrgaoCedente, diTcm.codigoOrgao) as codigoOrgaoRegistroAdmissao, ")
                .append("ec.codigoIbge as enteOrigem, ")
                .append("t.dataTermino as dataFinal, ")
                .append("lo.nome as localTrabalho, ")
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
                .append("t.cargoAtualCodigo as cargoAtualCodigo,  ")
                .append("ttc.numeroDocumento as leiAutorizativa) ")
                .append("from Trabalhador t ")
                .append("left join t.entidade e ")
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
                .append("where di.divisaoPK = :divisaoPK ")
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
                .append("and ((t.cargoInicial.cbo >= '231000' and t.cargoInicial.cbo <= '234999') or t.cargoInicial.cbo like '239%' or (t.cargoInicial.cbo >= '331000' and t.cargoInicial.cbo <= '333999')) ").toString();
        // Same five parameters as the admission query, all of which occur in this query text.
        return em.createQuery(ql, CadastroPessoalAtivoVO.class).
                setParameter("divisaoPK", divisaoPK).
                setParameter("dataBase", referencia.getDataInicio()).
                setParameter("dataAte", referencia.getDataFim()).
                setParameter("instituto", EntidadeTipo.PREVIDENCIA_MUNICIPAL).
                setParameter("naoAcumula", AcumuloCargoTcmgo.NAO.ordinal()).
                getResultList();
    }

    /**
     * Selects retirements dated in the period, using two branches chosen by the worker's entity
     * type. In a PREVIDENCIA_MUNICIPAL entity, it takes workers flagged aposentado whose
     * dataAdmissao lies in the period. In any other entity, it takes workers with a retirement
     * cause whose dataConcessaoAposentadoria lies in the period. The entity join is inner, so
     * workers without an entity are never returned, and pensioners are excluded. The reported date
     * is the concession date, or dataAdmissao when that is empty.
     */
    private List<CadastroPessoaInativoVO> getCadastroPessoalInativos(DivisaoPK divisaoPK, TcmgoReferencia referencia) {
        String className = CadastroPessoaInativoVO.class.getName();
        // The projection has no tipoLancamento and carries the concession number, initial cargo
        // and admission legislation. Its order must follow CadastroPessoaInativoVO's constructor,
        // since the arguments bind by position.
        String ql = new StringBuilder()
                .append("select distinct new ")
                .append(className).append("(diTcm.codigoOrgao, ")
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
                .append("coalesce(ttc.codigoOrgaoCedente, diTcm.codigoOrgao), ")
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
                .append("left join t.divisao di ")
                .append("left join di.tcmgo diTcm ")
                .append("left join t.aposentadoInativo ai ")
                .append("left join t.dadosPessoais.instrucao i ")
                .append("left join t.cedente ec ")
                .append("where di.divisaoPK = :divisaoPK ")
                .append("and diTcm.codigoTcmgo is not null ")
                .append("and (t.pensionista <> true or t.pensionista is null) ")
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
        // All four parameters occur in the query, so each is bound; a missing binding would make
        // the query fail when executed.
        List<CadastroPessoaInativoVO> inativos = em.createQuery(ql, CadastroPessoaInativoVO.class).
                setParameter("divisaoPK", divisaoPK).
                setParameter("dataBase", referencia.getDataInicio()).
                setParameter("dataAte", referencia.getDataFim()).
                setParameter("instituto", EntidadeTipo.PREVIDENCIA_MUNICIPAL).
                getResultList();
        return inativos;
    }

    /**
     * Uses the same projection as the period query, with the dates moved before dataBase. It takes
     * PREVIDENCIA_MUNICIPAL workers flagged aposentado, admitted before dataBase, with no
     * dismissal or one before dataBase. It also takes other entities' workers with a retirement
     * cause and a concession date before dataBase. The period query requires those same dates to
     * fall inside the period, and the entity type fixes the branch, so a worker never comes from
     * both.
     */
    private List<CadastroPessoaInativoVO> getCadastroPessoalInativosNaReferenciaAnterior(DivisaoPK divisaoPK, TcmgoReferencia referencia) {
        String className = CadastroPessoaInativoVO.class.getName();
        String ql = new StringBuilder()
                .append("select distinct new ")
                .append(className).append("(diTcm.codigoOrgao, ")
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
                .append("coalesce(ttc.codigoOrgaoCedente, diTcm.codigoOrgao), ")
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
                .append("left join t.divisao di ")
                .append("left join di.tcmgo diTcm ")
                .append("left join t.aposentadoInativo ai ")
                .append("left join t.dadosPessoais.instrucao i ")
                .append("left join t.cedente ec ")
                .append("where di.divisaoPK = :divisaoPK ")
                .append("and diTcm.codigoTcmgo is not null ")
                .append("and (t.pensionista <> true or t.pensionista is null) ")
                .append("and ")
                .append("(")
                .append("	(e.tipo = :instituto and t.aposentado = true ")
                .append(" and (t.dataAdmissao < :dataBase and (t.dataDemissao is null or t.dataDemissao < :dataBase))) ")
                .append("	or ")
                .append("	(e.tipo <> :instituto and ai.causaCodigo is not null ")
                .append(" and (t.dataConcessaoAposentadoria < :dataBase)) ")
                .append("	) ")
                .toString();
        // Only :divisaoPK, :dataBase and :instituto are bound, because :dataAte does not occur in
        // this query and setParameter rejects an unknown name with IllegalArgumentException.
        List<CadastroPessoaInativoVO> inativos = em.createQuery(ql, CadastroPessoaInativoVO.class).
                setParameter("divisaoPK", divisaoPK).
                setParameter("dataBase", referencia.getDataInicio()).
                setParameter("instituto", EntidadeTipo.PREVIDENCIA_MUNICIPAL).
                getResultList();
        return inativos;
    }

    /**
     * Each Pensionista row links the pensioner worker record (rp) to the worker whose death record
     * supplies dataHoraObito (rm); the inner joins require both. Division, vínculo, instruction
     * and the pensioner's own data come from rp. The CPF, death date and time, admission
     * legislation, initial cargo, nivel and classe come from rm. The registering organ is rm's
     * codigoOrgaoCedente, falling back to the division's organ. A pensioner is selected when
     * rp.pensionista is true and either rp's dataAdmissao lies in the period, or :cargaInicial
     * holds, rp has situacao '1' and was admitted by dataAte.
     */
    private List<CadastroPessoaPensionistaVO> getCadastroPessoalPensionistas(DivisaoPK divisaoPK, TcmgoReferencia referencia) {
        String className = CadastroPessoaPensionistaVO.class.getName();
        // Here the RG concatenation comes before the parents' names, which differs from the active
        // and inactive projections. The arguments bind by position, so moving an item changes
        // which constructor parameter receives it.
        String ql = new StringBuilder()
                .append("select distinct new ")
                .append(className).append("(diTcm.codigoOrgao, ")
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
                .append("rm.cargoInicialCodigo, ")
                .append("rp.dataConcessaoPensao, ")
                .append("coalesce(rmtgo.codigoOrgaoCedente, diTcm.codigoOrgao), ")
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
                .append("left join rp.aposentadoInativo ai ")
                .append("left join rp.dadosPessoais.instrucao i ")
                .append("left join rm.cedente ec ")
                .append("left join rm.tcmgo rmtgo ")
                .append("where di.divisaoPK = :divisaoPK ")
                .append("and diTcm.codigoTcmgo is not null ")
                .append("and rp.pensionista = true ")
                .append("and (")
                .append("	(rp.dataAdmissao between :dataBase and :dataAte) ")
                .append("	or (")
                .append("		:cargaInicial = true and rp.situacao = '1' and rp.dataAdmissao <= :dataAte ")
                .append("	)")
                .append(") ")
                .toString();
        // :cargaInicial is true for January references and initial loads, so the full list of
        // active pensioners is sent in both.
        return em.createQuery(ql, CadastroPessoaPensionistaVO.class).
                setParameter("divisaoPK", divisaoPK).
                setParameter("dataBase", referencia.getDataInicio()).
                setParameter("dataAte", referencia.getDataFim()).
                setParameter("cargaInicial", referencia.isReferenciaDeJaneiro() || referencia.isCargaInicial()).
                getResultList();
    }
}
