/*
 * Builds the TCM-GO servers' pay-items file for one division, identified by entity and division
 * codes, either for remunerations or for deductions. Each public method builds a DivisaoPK from
 * the OrgaoTcmgo and fetches the rows through getVerbas, filtered by event nature. It then passes
 * the rows to an ArquivoVerbasDosServidores builder that writes into the agency directory.
 * getVerbas differs from the agency-code variant in its filter and in how it fills the agency,
 * decree and position columns. Its merging of rows with equal CPF, position, decree, type and
 * specification is the same. The only state is the injected EntityManager.
 */
package br.com.zalleto.sipweb.impl.tcetcm.go;

import br.com.zalleto.sip.business.impl.go.tcm.TcmgoFormatter;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoHelper;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoReferencia;
import br.com.zalleto.sip.business.impl.go.tcm.arquivos.ArquivoVerbasDosServidores;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.persistence.entity.DivisaoPK;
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
 * Runs with any caller transaction suspended, and the query it issues only reads.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class ArquivoVerbasServiceNEW {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    /**
     * The division key comes from codigoEntidade and codigoDivisao of the OrgaoTcmgo. Both must
     * match a division row for the query to return anything.
     */
    public void gerarRemuneracao(TcmgoReferencia referencia, Path orgaoDirectory, OrgaoTcmgo orgaoTcmgo, TcmgoHelper helper) throws IOException, BusinessExceptionList {
        // A formatter is created per call, so concurrent requests do not share one.
        TcmgoFormatter formatter = new TcmgoFormatter();

        new ArquivoVerbasDosServidores(formatter, helper)
                .verbas(getRemuneracoes(new DivisaoPK(orgaoTcmgo.getCodigoEntidade(), orgaoTcmgo.getCodigoDivisao()), referencia))
                .verbasAsRemuneracao()
                .referencia(referencia)
                .gerarArquivo(orgaoDirectory);
    }

    /**
     * Same as gerarRemuneracao, but only events of nature DESCONTO are fetched and the builder is
     * put in deduction mode.
     */
    public void gerarDesconto(TcmgoReferencia referencia, Path orgaoDirectory, OrgaoTcmgo orgaoTcmgo, TcmgoHelper helper) throws IOException, BusinessExceptionList {
        TcmgoFormatter formatter = new TcmgoFormatter();

        new ArquivoVerbasDosServidores(formatter, helper)
                .verbas(getDescontos(new DivisaoPK(orgaoTcmgo.getCodigoEntidade(), orgaoTcmgo.getCodigoDivisao()), referencia))
                .verbasAsDesconto()
                .referencia(referencia)
                .gerarArquivo(orgaoDirectory);
    }

    private List<VerbaDoServidorVO> getRemuneracoes(DivisaoPK divisaoPK, TcmgoReferencia referencia) {
        return getVerbas(divisaoPK, referencia, NaturezaTipoEventoTcmgo.REMUNERACAO);
    }

    private List<VerbaDoServidorVO> getDescontos(DivisaoPK divisaoPK, TcmgoReferencia referencia) {
        return getVerbas(divisaoPK, referencia, NaturezaTipoEventoTcmgo.DESCONTO);
    }

    /**
     * Returns one merged row per key, in TreeMap string-key order rather than by subdivision and
     * CPF.
     */
    private List<VerbaDoServidorVO> getVerbas(DivisaoPK divisaoPK, TcmgoReferencia referencia, NaturezaTipoEventoTcmgo naturezaEvento) {
        String className = VerbaDoServidorVO.class.getName();
        // Both the agency and the budget-unit columns take the division's TCM-GO code. The decree
        // column takes the smallest document number among the position-history entries on the
        // latest date not after dataAte, falling back to the admission act number. No retirement
        // concession number is consulted. The position is always the base's position code. The
        // specification holds the event name only for TCM-GO type 99.
        String ql = new StringBuilder()
                .append("select new ").append(className).append("(")
                .append("diTcm.codigoTcmgo as orgao, ")
                .append("diTcm.codigoTcmgo as unidadeOrcamentaria, ")
                .append("t.documentosPessoais.cpf as cpf, ")
                .append("t.trabalhadorPK.registro as registro, ")
                .append("coalesce(( ")
                .append("	select ")
                .append("		min(_h.numeroDocumento) ")
                .append("	from HistoricoTrabalhadorCargo _h ")
                .append("	where _h.trabalhador = m.trabalhador ")
                .append("	and _h.dataDocumento = (")
                .append("		select max(__h.dataDocumento) from HistoricoTrabalhadorCargo __h ")
                .append("		where __h.trabalhador = m.trabalhador and __h.dataDocumento <= :dataAte ")
                .append("	)")
                .append("), t.legislacaoAdmissaoDocumento.legadmNumero) as decretoNomeacao, ")
                .append("b.cargoCodigo as cargo, ")
                .append("ev.eventoPK.codigo as evento, ")
                .append("evtc.diferencaDevolucao as diferencaDevolucao, ")
                .append("te.codigoTcmgo as tipoRemuneracao, ")
                .append("case when te.codigoTcmgo = 99 then ev.nome else '' end as especificacao, ")
                .append("case when ")
                .append("	ev.incidencia.previdencia.rgps = true ")
                .append("	or ev.incidencia.previdencia.rpps = true ")
                .append("	then true else false end as incidiPrevidencia, ")
                .append("ce.codigoTcmgo as classificacaoContabil, ")
                .append("ev.criacao.numeroDocumento as baseLegalRemuneracao, ")
                .append("m.valor as valor)")
                .append(" from Referencia r ")
                .append(" left join r.basesList b ")
                .append(" left join b.movimentoList m ")
                .append(" left join m.trabalhador t ")
                .append(" left join t.pensao.trabalhadorRegistroMorto ptm ")
                .append(" left join r.entidade e ")
                .append(" left join m.evento ev ")
                .append(" left join ev.tcmgo evtc ")
                .append(" left join evtc.tipoEvento te ")
                .append(" left join evtc.contabilizacao ce ")
                .append(" left join b.divisao di ")
                .append(" left join di.tcmgo diTcm ")
                .append(" where di.divisaoPK = :divisaoPK ")
                .append("and diTcm.codigoTcmgo is not null ")
                .append("and (r.ano = :ano and r.mesCodigo = :mes and r.tipoReferencia in (:tipos) and r.situacao = :situacao)")
                .append("and evtc.enviar = true ")
                .append("and (m.classificacao not in (:classificacoesOcultos) or m.classificacao is null)")
                .append(" and m.natureza <> 'V' ")
                .append("and te.natureza = :naturezaEvento ")
                .append("order by t.subdivisaoCodigo, t.documentosPessoais.cpf")
                .toString();
        // divisaoPK is compared to the division's whole embedded key. tipos receives every
        // ReferenciaTipo constant, so only year, month, NORMAL situation and the event filters
        // narrow the references. Rows whose left joins to diTcm, evtc or te found nothing fail the
        // where clause.
        List<VerbaDoServidorVO> resultList = em.createQuery(ql, VerbaDoServidorVO.class)
                .setParameter("divisaoPK", divisaoPK)
                .setParameter("dataAte", referencia.getDataFim())
                .setParameter("ano", referencia.getAno())
                .setParameter("mes", referencia.getMes())
                .setParameter("naturezaEvento", naturezaEvento)
                .setParameter("tipos", Arrays.asList(ReferenciaTipo.values()))
                .setParameter("situacao", SituacaoReferencia.NORMAL)
                .setParameter("classificacoesOcultos", EventoClassificacao.getOcultosNoMovimento())
                .getResultList();

        // Example: rows valued 200 and 30 for one CPF, position, decree, type 99 and the same
        // event name end up as one entry holding anterior.sum(30). Rows from different event codes
        // still merge when these five parts agree.
        Map<String, VerbaDoServidorVO> distinct = new TreeMap<>();
        for (VerbaDoServidorVO v : resultList) {
            // String concatenation turns a null part into the text null, so null components still
            // form a stable key.
            String key = v.getCpf() + v.getCargo() + v.getDecretoNomeacao() + v.getTipoRemuneracao() + v.getEspecificacao();
            VerbaDoServidorVO anterior = distinct.get(key);
            if (anterior == null) {
                distinct.put(key, v);
            } else {
                // The value returned by sum is stored back, so a third matching row adds onto the
                // already summed entry.
                distinct.put(key, anterior.sum(v.getValor()));
            }
        }

        // The merged rows are copied in key order into a fresh list for the builder.
        return new LinkedList<>(distinct.values());
    }

}
