/*
 * Collects staff who left service in a reporting period for one division of a TCM-GO órgão, then
 * hands them with the referência to ArquivoDesligamentoDosServidores, which writes the file into
 * the órgão's directory. gerar builds a DivisaoPK from the órgão's entity and division codes. Both
 * queries filter on that key and on the referência's date range. They return exoneration
 * dismissals and role changes from cargo history, and getServidoresDeslidados concatenates the
 * two. The órgão code in each row is read from the division's TCM-GO record.
 */
package br.com.zalleto.sipweb.impl.tcetcm.go;

import br.com.zalleto.sip.business.impl.go.tcm.TcmgoFormatter;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoHelper;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoReferencia;
import br.com.zalleto.sip.business.impl.go.tcm.arquivos.ArquivoDesligamentoDosServidores;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.persistence.entity.DivisaoPK;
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
 * Runs outside any container transaction because of NOT_SUPPORTED, so the queries below only read
 * and have nothing to commit.
 */
@Stateless
@TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
public class ArquivoDesligamentoServidoresServiceNEW {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    /**
     * The key is built from getCodigoEntidade and getCodigoDivisao. If either code is wrong, both
     * queries match no division and the file is generated from an empty list.
     */
    public void gerar(TcmgoReferencia referencia, Path orgaoDirectory, OrgaoTcmgo orgaoTcmgo, TcmgoHelper helper) throws IOException, BusinessExceptionList {
        TcmgoFormatter formatter = new TcmgoFormatter();
        new ArquivoDesligamentoDosServidores(formatter, helper)
                .servidoresDesligados(getServidoresDeslidados(new DivisaoPK(orgaoTcmgo.getCodigoEntidade(), orgaoTcmgo.getCodigoDivisao()), referencia))
                .referencia(referencia)
                .gerarArquivo(orgaoDirectory);
    }

    /**
     * Exoneration rows come first, then role-change rows, and duplicates are kept. A worker
     * matched by both queries is listed twice.
     */
    private List<ServidorDesligadoVO> getServidoresDeslidados(DivisaoPK divisaoPK, TcmgoReferencia referencia) {
        List<ServidorDesligadoVO> desligados = new ArrayList<>();
        desligados.addAll(getServidoresDesligadosNaReferencia(divisaoPK, referencia));
        desligados.addAll(getServidoresDesligadosComTrocaDeCargo(divisaoPK, referencia));
        return desligados;
    }

    /**
     * The division is matched by comparing its whole embedded primary key with the bound
     * DivisaoPK. The filters on diTcm, m and stcm remove rows where those left joins found
     * nothing. A row needs a dismissal date and a SEFIP movement start date inside the period,
     * with both ends included. Its afastamento situation must have the EXONERACAO type.
     */
    private List<ServidorDesligadoVO> getServidoresDesligadosNaReferencia(DivisaoPK divisaoPK, TcmgoReferencia referencia) {
        String className = ServidorDesligadoVO.class.getName();
        String ql = new StringBuilder()
                .append("select distinct new ").append(className).append("(diTcm.codigoOrgao, ")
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
                .append("left join t.divisao di ")
                .append("left join di.tcmgo diTcm ")
                .append("left join t.movimentoSefipList m ")
                .append("left join m.codigoAfastamento ca ")
                .append("left join ca.situacaoTcmgo stcm ")
                .append("where di.divisaoPK = :divisaoPK ")
                .append("and diTcm.codigoTcmgo is not null ")
                .append("and t.dataDemissao between :dataBase and :dataAte ")
                .append("and m.dataInicio between :dataBase and :dataAte ")
                .append("and (stcm.tipo = :tipoExoneracao)")
                .toString();

        // The four named parameters must match the placeholders in the query text exactly, or the
        // query fails when it is created.
        return em.createQuery(ql, ServidorDesligadoVO.class)
                .setParameter("divisaoPK", divisaoPK)
                .setParameter("dataBase", referencia.getDataInicio())
                .setParameter("dataAte", referencia.getDataFim())
                .setParameter("tipoExoneracao", TipoSituacaoAfastamentoTcmgo.EXONERACAO)
                .getResultList();
    }

    /**
     * A cargo history entry dated in the period qualifies when the worker was admitted before the
     * period start and the initial cargo type is '2' or '4'. It reports the previous cargo code
     * and the history date. The document number falls back to the admission legislation number
     * when no previous entry exists. The constants '', 0 and 1 take the place of the exit
     * document, afastamento code and situation code used in the exoneration query.
     */
    private List<ServidorDesligadoVO> getServidoresDesligadosComTrocaDeCargo(DivisaoPK divisaoPK, TcmgoReferencia referencia) {
        String className = ServidorDesligadoVO.class.getName();
        String ql = new StringBuilder()
                .append("select distinct new ").append(className).append("(diTcm.codigoOrgao, ")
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
                .append("left join t.divisao di ")
                .append("left join di.tcmgo diTcm ")
                .append("left join h.historicoAnterior ha ")
                .append("where di.divisaoPK = :divisaoPK ")
                .append("and diTcm.codigoTcmgo is not null ")
                .append("and h.dataDocumento between :dataBase and :dataAte ")
                .append("and t.dataAdmissao < :dataBase ")
                .append("and t.tipoCargoInicial in ('2','4') ")
                .toString();

        // Only three parameters are bound because this query has no exoneration type filter.
        return em.createQuery(ql, ServidorDesligadoVO.class)
                .setParameter("divisaoPK", divisaoPK)
                .setParameter("dataBase", referencia.getDataInicio())
                .setParameter("dataAte", referencia.getDataFim())
                .getResultList();
    }

}
