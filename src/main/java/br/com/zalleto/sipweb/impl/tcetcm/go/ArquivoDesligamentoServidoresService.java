/*
 * Builds the list of staff who left service in a reporting period for one TCM-GO órgão and passes
 * it to ArquivoDesligamentoDosServidores, which writes the file into the órgão's directory. gerar
 * drives the flow: it gathers two query results through getServidoresDeslidados and hands them to
 * the file writer together with the referência. One query finds dismissals recorded as
 * exoneration, and the other finds role changes logged in cargo history. Both queries use the
 * órgão code and the referência's start and end dates as parameters. The only shared state is the
 * injected EntityManager.
 */
package br.com.zalleto.sipweb.impl.tcetcm.go;

import br.com.zalleto.sip.business.impl.go.tcm.TcmgoFormatter;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoHelper;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoReferencia;
import br.com.zalleto.sip.business.impl.go.tcm.arquivos.ArquivoDesligamentoDosServidores;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.persistence.entity.TipoSituacaoAfastamentoTcmgo;
import br.com.zalleto.sip.persistence.vo.go.tcm.OrgaoTcmgo;
import br.com.zalleto.sip.persistence.vo.go.tcm.ServidorDesligadoVO;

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
 * With NOT_SUPPORTED, each method runs with no container transaction, so the two queries are plain
 * reads and nothing written here is committed.
 */
@Stateless
@TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
public class ArquivoDesligamentoServidoresService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    /**
     * Each call creates its own formatter. Only the órgão code is taken from orgaoTcmgo. Any
     * IOException or BusinessExceptionList raised while the file is written passes straight back
     * to the caller.
     */
    public void gerar(TcmgoReferencia referencia, Path orgaoDirectory, OrgaoTcmgo orgaoTcmgo, TcmgoHelper helper) throws IOException, BusinessExceptionList {
        TcmgoFormatter formatter = new TcmgoFormatter();
        new ArquivoDesligamentoDosServidores(formatter, helper)
                .servidoresDesligados(getServidoresDeslidados(orgaoTcmgo.getCodigo(), referencia))
                .referencia(referencia)
                .gerarArquivo(orgaoDirectory);
    }

    /**
     * Exoneration rows come first and role-change rows follow, with no removal of duplicates
     * between the two lists. A worker found by both queries therefore appears twice.
     */
    private List<ServidorDesligadoVO> getServidoresDeslidados(String codigoOrgao, TcmgoReferencia referencia) {
        List<ServidorDesligadoVO> desligados = new ArrayList<>();
        desligados.addAll(getServidoresDesligadosNaReferencia(codigoOrgao, referencia));
        desligados.addAll(getServidoresDesligadosComTrocaDeCargo(codigoOrgao, referencia));
        return desligados;
    }

    /**
     * Each row is built through the ServidorDesligadoVO constructor in select order. The where
     * clause tests columns from etc, diTcm, m and stcm, so rows where those left joins matched
     * nothing are dropped, and the joins act as inner joins. Both the dismissal date and a SEFIP
     * movement start date must fall inside the period, and between includes both ends. The
     * movement's afastamento situation must also have the EXONERACAO type.
     */
    private List<ServidorDesligadoVO> getServidoresDesligadosNaReferencia(String codigoOrgao, TcmgoReferencia referencia) {
        String className = ServidorDesligadoVO.class.getName();
        String ql = new StringBuilder()
                .append("select distinct new ").append(className).append("(etc.codigoOrgao, ")
                .append("diTcm.codigoTcmgo, ")
                .append("t.documentosPessoais.cpf, ")
                .append("t.nome, ")
                .append("t.legislacaoAdmissaoDocumento.legadmNumero, ")
                .append("t.cargoAtualCodigo, ")
                .append("t.dataDemissao, ")
                .append("m.documentoSaida.numeroDocumento, ")
                .append("m.codigoAfastamentoId, ")
                .append("stcm.codigoTcmgo) ")
                .append("from Trabalhador t ")
                .append("left join t.entidade e ")
                .append("left join e.tcmGo etc ")
                .append("left join t.divisao di ")
                .append("left join di.tcmgo diTcm ")
                .append("left join t.movimentoSefipList m ")
                .append("left join m.codigoAfastamento ca ")
                .append("left join ca.situacaoTcmgo stcm ")
                .append("where etc.codigoOrgao = :codigoOrgao ")
                .append("and diTcm.codigoTcmgo is not null ")
                .append("and t.dataDemissao between :dataBase and :dataAte ")
                .append("and m.dataInicio between :dataBase and :dataAte ")
                .append("and (stcm.tipo = :tipoExoneracao)")
                .toString();

        // dataBase and dataAte come from the referência's start and end, so a worker dismissed on
        // the last day of the period is still included.
        return em.createQuery(ql, ServidorDesligadoVO.class)
                .setParameter("codigoOrgao", codigoOrgao)
                .setParameter("dataBase", referencia.getDataInicio())
                .setParameter("dataAte", referencia.getDataFim())
                .setParameter("tipoExoneracao", TipoSituacaoAfastamentoTcmgo.EXONERACAO)
                .getResultList();
    }

    /**
     * A cargo history row dated inside the period counts as a departure only when the worker was
     * admitted before the period began and the initial cargo type is '2' or '4'. Its document
     * number comes from the previous history entry, or from the admission legislation number when
     * no previous entry exists. Its cargo code is the previous one. The literals '', 0 and 1 fill
     * the last three constructor arguments, which the exoneration query reads from the movement
     * and its situation.
     */
    private List<ServidorDesligadoVO> getServidoresDesligadosComTrocaDeCargo(String codigoOrgao, TcmgoReferencia referencia) {
        String className = ServidorDesligadoVO.class.getName();
        String ql = new StringBuilder()
                .append("select distinct new ").append(className).append("(etc.codigoOrgao, ")
                .append("diTcm.codigoTcmgo, ")
                .append("t.documentosPessoais.cpf, ")
                .append("t.nome, ")
                .append("coalesce(ha.numeroDocumento, t.legislacaoAdmissaoDocumento.legadmNumero), ")
                .append("h.cargoAnteriorCodigo, ")
                .append("h.dataDocumento, ")
                .append("'', ")
                .append("0, ")
                .append("1) ")
                .append("from HistoricoTrabalhadorCargo h ")
                .append("left join h.trabalhador t ")
                .append("left join t.entidade e ")
                .append("left join e.tcmGo etc ")
                .append("left join t.divisao di ")
                .append("left join di.tcmgo diTcm ")
                .append("left join h.historicoAnterior ha ")
                .append("where etc.codigoOrgao = :codigoOrgao ")
                .append("and diTcm.codigoTcmgo is not null ")
                .append("and h.dataDocumento between :dataBase and :dataAte ")
                .append("and t.dataAdmissao < :dataBase ")
                .append("and t.tipoCargoInicial in ('2','4') ")
                .toString();

        return em.createQuery(ql, ServidorDesligadoVO.class)
                .setParameter("codigoOrgao", codigoOrgao)
                .setParameter("dataBase", referencia.getDataInicio())
                .setParameter("dataAte", referencia.getDataFim())
                .getResultList();
    }

}
