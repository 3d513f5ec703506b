/*
 * Builds the afastamento file for one TCM-GO organ and reference period. gerar runs one JPQL query
 * over MovimentoSefip rows and turns each match into an AfastamentoReingressoVO through a
 * constructor expression. It then hands the list and the reference to
 * ArquivoAfastamentosReingressosServidores, whose gerarArquivo receives the organ's directory. The
 * bean holds no state besides the injected EntityManager, and each call builds its own
 * TcmgoFormatter.
 */
package br.com.zalleto.sipweb.impl.tcetcm.go;

import br.com.zalleto.sip.business.impl.go.tcm.TcmgoFormatter;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoHelper;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoReferencia;
import br.com.zalleto.sip.business.impl.go.tcm.arquivos.ArquivoAfastamentosReingressosServidores;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.persistence.entity.TipoSituacaoAfastamentoTcmgo;
import br.com.zalleto.sip.persistence.vo.go.tcm.AfastamentoReingressoVO;
import br.com.zalleto.sip.persistence.vo.go.tcm.OrgaoTcmgo;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

/**
 * NOT_SUPPORTED makes the container run these methods outside any transaction and suspend a
 * caller's transaction, since the work is one read query followed by file output.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class ArquivoAfastamentosReingressosService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    /**
     * The query runs inside the builder chain before gerarArquivo, so a query failure ends the
     * call before any file step. Rows are picked by orgaoTcmgo.getCodigo() matched against the
     * entity's TCM organ code.
     */
    public void gerar(TcmgoReferencia referencia, Path orgaoDirectory, OrgaoTcmgo orgaoTcmgo, TcmgoHelper helper) throws IOException, BusinessExceptionList {
        TcmgoFormatter formatter = new TcmgoFormatter();
        new ArquivoAfastamentosReingressosServidores(formatter, helper)
                .afastamentosReingressos(getAfastamentosReingressos(orgaoTcmgo.getCodigo(), referencia))
                .referencia(referencia)
                .gerarArquivo(orgaoDirectory);
    }

    /**
     * Constructor arguments, in order: organ code, unit code, CPF, document number, cargo code,
     * movement start, dataAlta and the situation's TCM code. Because of distinct, movements with
     * identical values collapse into one row.
     */
    private List<AfastamentoReingressoVO> getAfastamentosReingressos(String codigoOrgao, TcmgoReferencia referencia) {
        String className = AfastamentoReingressoVO.class.getName();
        // Unit code fallback: first the TCM code of the worker's latest division history dated
        // strictly before dataAte, then the previous division of the earliest history record, then
        // the current division. With history on day 5 (division A) and day 20 (division B) and
        // dataAte on day 15, A's code is used. max() resolves ties on the same date. Document
        // number and cargo use the same latest-before-dataAte rule, falling back to the admission
        // legislation number and the current cargo.
        String ql = new StringBuilder()
                .append("select distinct new ").append(className).append("(etc.codigoOrgao, ")
                .append("coalesce(( ")
                .append("	select ")
                .append("	max(_stc.codigoTcmgo) ")
                .append("	from HistoricoTrabalhadorDivisao h ")
                .append("	left join h.divisao _s ")
                .append("	left join _s.tcmgo _stc ")
                .append("	where h.trabalhador = t ")
                .append("	and h.dataDocumento = ( ")
                .append("		select max(_h.dataDocumento) from HistoricoTrabalhadorDivisao _h ")
                .append("		where _h.trabalhador = t and _h.dataDocumento < :dataAte) ")
                .append("), ( ")
                .append("	select ")
                .append("	max(_stc.codigoTcmgo) ")
                .append("	from HistoricoTrabalhadorDivisao h ")
                .append("	left join h.divisaoAnterior _s ")
                .append("	left join _s.tcmgo _stc ")
                .append("	where h.trabalhador = t ")
                .append("	and h.dataDocumento = ( ")
                .append("		select min(_h.dataDocumento) from HistoricoTrabalhadorDivisao _h ")
                .append("		where _h.trabalhador = t) ")
                .append("), diTcm.codigoTcmgo), ")
                .append("t.documentosPessoais.cpf, ")
                .append("coalesce(( ")
                .append("	select max(h.numeroDocumento) from HistoricoTrabalhadorCargo h ")
                .append("	where h.trabalhador = t ")
                .append("	and h.dataDocumento = ( ")
                .append("		select max(_h.dataDocumento) from HistoricoTrabalhadorCargo _h ")
                .append("		where _h.trabalhador = t ")
                .append("		and _h.dataDocumento < :dataAte) ")
                .append("), t.legislacaoAdmissaoDocumento.legadmNumero), ")
                .append("coalesce(( ")
                .append("	select max(h.cargoCodigo) from HistoricoTrabalhadorCargo h ")
                .append("	where h.trabalhador = t ")
                .append("	and h.dataDocumento = ( ")
                .append("		select max(_h.dataDocumento) from HistoricoTrabalhadorCargo _h ")
                .append("		where _h.trabalhador = t ")
                .append("		and _h.dataDocumento < :dataAte) ")
                .append("), t.cargoAtualCodigo), ")
                .append("m.dataInicio, ")
                .append("m.dataAlta, ")
                .append("stcm.codigoTcmgo) ")
                .append("from MovimentoSefip m ")
                .append("left join m.trabalhador t ")
                .append("left join t.divisao di ")
                .append("left join di.tcmgo diTcm ")
                .append("left join t.entidade e ")
                .append("left join e.tcmGo etc ")
                .append("left join m.codigoAfastamento ca ")
                .append("left join ca.situacaoTcmgo stcm ")
                .append("where etc.codigoOrgao = :codigoOrgao ")
                .append("and diTcm.codigoTcmgo is not null ")
                .append("and (")
                .append("	((m.dataInicio between :dataBase and :dataAte) or( m.dataFim between :dataBase and :dataAte)) ")
                .append("	or (true = :cargaInicial and m.dataFim is null and m.dataInicio < :dataAte)")
                .append(") ")
                .append("and (stcm.tipo = :tipoAfastamento) ")
                .toString();
        // Only rows of this organ whose division has a TCM code and whose situation type is
        // AFASTAMENTO are kept; a null in those joined columns drops the row. A movement qualifies
        // if its start or end lies inclusively inside the reference dates. In a January reference
        // it also qualifies while still open (no dataFim) if it started before dataFim.
        return em.createQuery(ql, AfastamentoReingressoVO.class)
                .setParameter("codigoOrgao", codigoOrgao)
                .setParameter("dataBase", referencia.getDataInicio())
                .setParameter("dataAte", referencia.getDataFim())
                .setParameter("tipoAfastamento", TipoSituacaoAfastamentoTcmgo.AFASTAMENTO)
                .setParameter("cargaInicial", referencia.isReferenciaDeJaneiro())
                .getResultList();
    }

}
