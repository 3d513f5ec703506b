/*
 * Builds the TCM-GO servers' pay-items file for one agency code, either for remunerations or for
 * deductions. Each public method fetches rows through getVerbas, filtered by the event nature it
 * needs, and hands them to an ArquivoVerbasDosServidores builder, which is told the row kind and
 * the reference and then writes into the agency directory. getVerbas runs one JPQL constructor
 * query over the month's NORMAL references. It then merges rows that share CPF, position, decree,
 * remuneration type and specification by summing their values. No state is kept between calls
 * except the injected EntityManager.
 */
package br.com.zalleto.sipweb.impl.tcetcm.go;

import br.com.zalleto.sip.business.impl.go.tcm.TcmgoFormatter;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoHelper;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoReferencia;
import br.com.zalleto.sip.business.impl.go.tcm.arquivos.ArquivoVerbasDosServidores;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.persistence.entity.EventoClassificacao;
import br.com.zalleto.sip.persistence.entity.NaturezaTipoEventoTcmgo;
import br.com.zalleto.sip.persistence.entity.ReferenciaTipo;
import br.com.zalleto.sip.persistence.entity.SituacaoReferencia;
import br.com.zalleto.sip.persistence.vo.go.tcm.OrgaoTcmgo;
import br.com.zalleto.sip.persistence.vo.go.tcm.VerbaDoServidorVO;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

/**
 * Any caller's transaction is suspended while these methods run, and the query in getVerbas only
 * reads.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class ArquivoVerbasService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    /**
     * Writes the remuneration file for the agency whose code filters the query in getVerbas.
     * IOException from writing and BusinessExceptionList from the builder chain propagate to the
     * caller unchanged.
     */
    public void gerarRemuneracao(TcmgoReferencia referencia, Path orgaoDirectory, OrgaoTcmgo orgaoTcmgo, TcmgoHelper helper) throws IOException, BusinessExceptionList {
        // A new formatter is created on each call, so nothing is shared between requests served by
        // the pooled bean.
        TcmgoFormatter formatter = new TcmgoFormatter();

        new ArquivoVerbasDosServidores(formatter, helper)
            .verbas(getRemuneracoes(orgaoTcmgo.getCodigo(), referencia))
            .verbasAsRemuneracao()
            .referencia(referencia)
            .gerarArquivo(orgaoDirectory);
    }

    /**
     * Same flow as gerarRemuneracao, except that only events whose TCM-GO type has nature DESCONTO
     * are fetched and the builder is switched to deduction mode.
     */
    public void gerarDesconto(TcmgoReferencia referencia, Path orgaoDirectory, OrgaoTcmgo orgaoTcmgo, TcmgoHelper helper) throws IOException, BusinessExceptionList {
        TcmgoFormatter formatter = new TcmgoFormatter();

        new ArquivoVerbasDosServidores(formatter, helper)
            .verbas(getDescontos(orgaoTcmgo.getCodigo(), referencia))
            .verbasAsDesconto()
            .referencia(referencia)
            .gerarArquivo(orgaoDirectory);
    }

    private List<VerbaDoServidorVO> getRemuneracoes(String codigoOrgao, TcmgoReferencia referencia) {
        return getVerbas(codigoOrgao, referencia, NaturezaTipoEventoTcmgo.REMUNERACAO);
    }

    private List<VerbaDoServidorVO> getDescontos(String codigoOrgao, TcmgoReferencia referencia) {
        return getVerbas(codigoOrgao, referencia, NaturezaTipoEventoTcmgo.DESCONTO);
    }

    /**
     * Returns one merged row per key. The rows come out in the TreeMap's string-key order, not in
     * the order of the query's order by clause.
     */
    private List<VerbaDoServidorVO> getVerbas(String codigoOrgao, TcmgoReferencia referencia, NaturezaTipoEventoTcmgo naturezaEvento) {
        String className = VerbaDoServidorVO.class.getName();
        // The decree column prefers a non-empty retirement concession number. Otherwise it takes
        // the smallest document number among the server's position-history entries on the latest
        // document date not after dataAte, and falls back to the admission act number when no such
        // entry exists. The position column tries the deceased's current position, then the
        // deceased's initial position (both via the pension join), then the base's position. The
        // specification is the event name only for TCM-GO type 99.
        String ql = new StringBuilder()
                .append("select new ").append(className).append("(")
                .append("etc.codigoOrgao, ")
                .append("diTcm.codigoTcmgo, ")
                .append("t.documentosPessoais.cpf, ")
                .append("t.trabalhadorPK.registro, ")
                .append("case when t.numeroConcessaoAposentadoria <> '' then t.numeroConcessaoAposentadoria else ")
                .append("coalesce(( ")
                .append("	select ")
                .append("		min(_h.numeroDocumento) ")
                .append("	from HistoricoTrabalhadorCargo _h ")
                .append("	where _h.trabalhador = m.trabalhador ")
                .append("	and _h.dataDocumento = (")
                .append("		select max(__h.dataDocumento) from HistoricoTrabalhadorCargo __h ")
                .append("		where __h.trabalhador = m.trabalhador and __h.dataDocumento <= :dataAte ")
                .append("	)")
                .append("), t.legislacaoAdmissaoDocumento.legadmNumero) end , ")
                .append("coalesce(coalesce(ptm.cargoAtualCodigo, ptm.cargoInicialCodigo) ,b.cargoCodigo), ")
                .append("ev.eventoPK.codigo, ")
                .append("evtc.diferencaDevolucao, ")
                .append("te.codigoTcmgo, ")
                .append("case when te.codigoTcmgo = 99 then ev.nome else '' end, ")
                .append("case when ")
                .append("	ev.incidencia.previdencia.rgps = true ")
                .append("	or ev.incidencia.previdencia.rpps = true ")
                .append("	then true else false end, ")
                .append("ce.codigoTcmgo, ")
                .append("ev.criacao.numeroDocumento, ")
                .append("m.valor)")
                .append(" from Referencia r ")
                .append(" left join r.basesList b ")
                .append(" left join b.movimentoList m ")
                .append(" left join m.trabalhador t ")
                .append(" left join t.pensao.trabalhadorRegistroMorto ptm ")
                .append(" left join r.entidade e ")
                .append(" left join e.tcmGo etc ")
                .append(" left join m.evento ev ")
                .append(" left join ev.tcmgo evtc ")
                .append(" left join evtc.tipoEvento te ")
                .append(" left join evtc.contabilizacao ce ")
                .append(" left join b.divisao di ")
                .append(" left join di.tcmgo diTcm ")
                .append(" where etc.codigoOrgao = :codigoOrgao ")
                .append("and diTcm.codigoTcmgo is not null ")
                .append("and (r.ano = :ano and r.mesCodigo = :mes and r.tipoReferencia in (:tipos) and r.situacao = :situacao)")
                .append("and evtc.enviar = true ")
                .append("and (m.classificacao not in (:classificacoesOcultos) or m.classificacao is null)")
                .append(" and m.natureza <> 'V' ")
                .append("and te.natureza = :naturezaEvento ")
                .append("order by t.subdivisaoCodigo, t.documentosPessoais.cpf")
                .toString();
        // Every ReferenciaTipo constant is bound to tipos, so any reference type in the given year
        // and month qualifies as long as it is NORMAL. The where conditions on etc, diTcm, evtc
        // and te drop rows where those left joins found nothing. Movements with nature 'V' or a
        // hidden classification are excluded.
        List<VerbaDoServidorVO> resultList = em.createQuery(ql, VerbaDoServidorVO.class)
                .setParameter("codigoOrgao", codigoOrgao)
                .setParameter("dataAte", referencia.getDataFim())
                .setParameter("ano", referencia.getAno())
                .setParameter("mes", referencia.getMes())
                .setParameter("naturezaEvento", naturezaEvento)
                .setParameter("tipos", Arrays.asList(ReferenciaTipo.values()))
                .setParameter("situacao", SituacaoReferencia.NORMAL)
                .setParameter("classificacoesOcultos", EventoClassificacao.getOcultosNoMovimento())
                .getResultList();

        // Worked example: two rows with the same CPF, position, decree, type 1 and empty
        // specification, valued 100 and 50, become one entry holding anterior.sum(50). The event
        // code is not part of the key, so different events of the same type merge.
        Map<String, VerbaDoServidorVO> distinct = new TreeMap<>();
        for (VerbaDoServidorVO v : resultList) {
            // A null component adds the text null to the key, so rows whose component is null
            // still group together.
            String key = v.getCpf() + v.getCargo() + v.getDecretoNomeacao() + v.getTipoRemuneracao() + v.getEspecificacao();
            VerbaDoServidorVO anterior = distinct.get(key);
            if (anterior == null) {
                distinct.put(key, v);
            } else {
                // Whatever sum returns replaces the stored entry, so each later row with this key
                // accumulates onto it.
                distinct.put(key, anterior.sum(v.getValor()));
            }
        }

        // Copies the merged rows, in key order, into the list given to the builder.
        return new LinkedList<>(distinct.values());
    }

}
