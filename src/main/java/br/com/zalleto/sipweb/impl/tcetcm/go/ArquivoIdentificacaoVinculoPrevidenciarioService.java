/*
 * Gathers social-security detail rows for one OrgaoTcmgo and reference month and feeds them to
 * ArquivoIdentificacaoDeVinculoPrevidenciario, which gets the target directory through
 * gerarArquivo. Two payroll queries over the monthly, NORMAL Referencia split workers by
 * tipoAdmissao. Workers whose tipoAdmissao is not '70' become multiple-link details, summed per
 * worker and cargo. Workers with '70' become ceded-server details. Each multiple-link row is
 * matched by CPF against PrevidenciaOutraEntidade records valid in the period. All reads go
 * through the injected EntityManager, outside any container transaction because of NOT_SUPPORTED.
 */
package br.com.zalleto.sipweb.impl.tcetcm.go;

import br.com.zalleto.sip.business.impl.go.tcm.TcmgoFormatter;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoHelper;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoReferencia;
import br.com.zalleto.sip.business.impl.go.tcm.arquivos.ArquivoIdentificacaoDeVinculoPrevidenciario;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.persistence.entity.ReferenciaTipo;
import br.com.zalleto.sip.persistence.entity.SituacaoReferencia;
import br.com.zalleto.sip.persistence.vo.go.tcm.DetalhamentoDeMultiploVinculoVO;
import br.com.zalleto.sip.persistence.vo.go.tcm.DetalhamentoPrevidenciarioDeServidorCedidoVO;
import br.com.zalleto.sip.persistence.vo.go.tcm.OrgaoTcmgo;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Tuple;

/**
 *
 * Identificação de vínculo previdenciário
 *
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class ArquivoIdentificacaoVinculoPrevidenciarioService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    /**
     * Both queries run as arguments while the chain is built, before gerarArquivo, and the same
     * organ code drives both lists.
     */
    public void gerar(TcmgoReferencia referencia, Path orgaoDirectory, OrgaoTcmgo orgaoTcmgo, TcmgoHelper helper) throws IOException, BusinessExceptionList {
        final TcmgoFormatter formatter = new TcmgoFormatter();
        new ArquivoIdentificacaoDeVinculoPrevidenciario(formatter,helper)
            .referencia(referencia)
            .detalhamentoMultiploVinculo(getDetalhamentoDeMultiploVinculo(orgaoTcmgo.getCodigo(), referencia))
            .detalhamentoPrevidenciarioDeServidorCedido(getDetalhamentoPrevidenciarioDeServidorCedido(orgaoTcmgo.getCodigo(), referencia))
            .gerarArquivo(orgaoDirectory);
    }

    /**
     * Returns one entry per group of organ, division, CPF, cargo and multiple-link flag, in query
     * order, or an empty list when the month has no matching bases.
     */
    private List<DetalhamentoDeMultiploVinculoVO> getDetalhamentoDeMultiploVinculo(String codigoOrgao, TcmgoReferencia referencia) {
        // Cargo prefers ptm.cargoAtualCodigo, then ptm.cargoInicialCodigo, then b.cargoCodigo; a
        // worker with no pensao reaches a null ptm through the left joins and so gets
        // b.cargoCodigo. Grouping by positions 1,2,3,4,7 sums the three amounts, so bases of
        // 1000.0 and 500.0 with the same CPF and cargo give one row with basePrevidenciaMes
        // 1500.0. Only bases with proventos or descontos above zero count. The where conditions on
        // etc and diTcm drop rows whose left joins found nothing.
        String ql = "select etc.codigoOrgao as orgao, diTcm.codigoTcmgo as divisao, "
                + "t.documentosPessoais.cpf as cpf, coalesce(coalesce(ptm.cargoAtualCodigo, ptm.cargoInicialCodigo), b.cargoCodigo)  as cargo, "
                + "sum(b.basePrevidenciaMes) as basePrevidenciaMes, sum(b.basePrevidencia13) as basePrevidencia13, "
                + "case when t.sefipTipoOcorrencia = '05' then true else false end as multiploVinculoPrevidenciario, "
                + "sum(b.valorPrevidenciaMes) as valorPrevidenciaMes "
                
                + "from Referencia r "
                + "left join r.basesList b "
                + "left join b.trabalhador t "
                + "left join t.pensao p "
                + "left join p.trabalhadorRegistroMorto ptm "
                + "left join r.entidade e "
                + "left join e.tcmGo etc "
                + "left join b.divisao di "
                + "left join di.tcmgo diTcm "
                
                + "where etc.codigoOrgao = :codigoOrgao "
                + "and diTcm.codigoTcmgo is not null "
                + "and r.ano = :ano and r.mesCodigo = :mes and r.tipoReferencia = :tipo and r.situacao = :situacao "
                + "and t.tipoAdmissao <> '70' "
                + "and (b.totalProventos > 0 or b.totalDescontos > 0)"
                + "group by 1,2,3,4,7" ;

        final List<Tuple> resultList = em.createQuery(ql, Tuple.class)
                .setParameter("codigoOrgao", codigoOrgao)
                .setParameter("ano", referencia.getAno())
                .setParameter("mes", referencia.getMes())
                .setParameter("tipo", ReferenciaTipo.FOLHA_MENSAL)
                .setParameter("situacao", SituacaoReferencia.NORMAL)
                .getResultList();
        
        List<DetalhamentoDeMultiploVinculoVO> detalhamentos = new LinkedList<>();
        
        
        // Loaded once per call and then looked up per row, so the other-source query runs a single
        // time rather than once per worker.
        Map<String, Tuple> mapOutraFonte = getDetalhamentoDeMultiploVinculoDeOutraFonte(referencia);

        for (Tuple t : resultList) {
            final DetalhamentoDeMultiploVinculoVO detalhamento;
            
            // A CPF match selects the twelve-argument constructor, which carries the other
            // source's CNPJ, name, remuneration and contribution; otherwise the eight-argument
            // form omits them.
            if (mapOutraFonte.containsKey(t.get("cpf", String.class))) {
                final Tuple outraFonte = mapOutraFonte.get(t.get("cpf", String.class));
                detalhamento = new DetalhamentoDeMultiploVinculoVO(
                        t.get("orgao", String.class), 
                        t.get("divisao", String.class), 
                        t.get("cpf", String.class), 
                        t.get("cargo", String.class), 
                        t.get("basePrevidenciaMes", Double.class),
                        t.get("basePrevidencia13", Double.class),
                        t.get("multiploVinculoPrevidenciario", Boolean.class),
                        t.get("valorPrevidenciaMes", Double.class),
                        outraFonte.get("cnpjFontePagadora", String.class),
                        outraFonte.get("nomeFontePagadora", String.class),
                        outraFonte.get("valorRemuneracaoOutraFontePagadora", Double.class),
                        outraFonte.get("valorContribuicaoOutraFontePagadora", Double.class)
                );
            } else {
                detalhamento = new DetalhamentoDeMultiploVinculoVO(
                        t.get("orgao", String.class), 
                        t.get("divisao", String.class), 
                        t.get("cpf", String.class), 
                        t.get("cargo", String.class), 
                        t.get("basePrevidenciaMes", Double.class),
                        t.get("basePrevidencia13", Double.class),
                        t.get("multiploVinculoPrevidenciario", Boolean.class),
                        t.get("valorPrevidenciaMes", Double.class)
                );
            }
            
            detalhamentos.add(detalhamento);
            
        }
        
        return detalhamentos;
    }

    /**
     * Keys each other-source row by CPF; when one CPF has several distinct rows, put keeps the
     * last one returned, so only one source per CPF reaches the detail.
     */
    private Map<String, Tuple> getDetalhamentoDeMultiploVinculoDeOutraFonte(TcmgoReferencia referencia) {
        // A record counts when it overlaps the period: admitted on or before getDataFim, and
        // either never dismissed or dismissed on or after getDataInicio. For a period from day 1
        // to day 31, a record admitted earlier and dismissed on day 5 is kept, while one dismissed
        // before day 1 is not.
        final String ql = "select distinct p.cpf as cpf, "
                + "p.identificador as cnpjFontePagadora, "
                + "p.nome as nomeFontePagadora, "
                + "p.base as valorRemuneracaoOutraFontePagadora,"
                + "p.valor as valorContribuicaoOutraFontePagadora "
                + "from PrevidenciaOutraEntidade p "
                + "where p.dataAdmissao <= :dataAte and (p.dataDesligamento is null or p.dataDesligamento >= :dataBase)" ;

        final List<Tuple> resultList = em.createQuery(ql, Tuple.class)
                .setParameter("dataBase", referencia.getDataInicio())
                .setParameter("dataAte", referencia.getDataFim())
                .getResultList();
        
        final Map<String, Tuple> map = new HashMap<>();
        for (Tuple t : resultList) {
            map.put(t.get("cpf", String.class), t);
        }
        return map;
    }

    /**
     * Lists workers whose tipoAdmissao is '70' for the organ and month, one VO per distinct row
     * built by the constructor expression. There is no grouping, so a worker with several
     * differing bases can yield several entries.
     */
    private List<DetalhamentoPrevidenciarioDeServidorCedidoVO> getDetalhamentoPrevidenciarioDeServidorCedido(String codigoOrgao, TcmgoReferencia referencia) {
        final String className = DetalhamentoPrevidenciarioDeServidorCedidoVO.class.getName();
        // The constructor receives c.nome twice and the literal 11.0 for its last two arguments. c
        // comes from a left join on t.cedente, so identificador and nome are null when no cedente
        // exists. Cargo uses the same pensao-based fallback as the multiple-link query.
        String ql = "select distinct new " + className + "(etc.codigoOrgao, "
                + "diTcm.codigoTcmgo, "
                + "t.documentosPessoais.cpf, "
                + "coalesce(coalesce(ptm.cargoAtualCodigo, ptm.cargoInicialCodigo), b.cargoCodigo) as cargo, "
                + "b.basePrevidenciaMes, "
                + "b.basePrevidencia13, "
                + "b.valorPrevidenciaMes, "
                + "c.identificador, "
                + "c.nome, "
                + "c.nome, "
                + "11.0, "
                + "11.0) "
                
                + "from Referencia r "
                + "left join r.basesList b "
                + "left join b.trabalhador t "
                + "left join t.pensao p "
                + "left join p.trabalhadorRegistroMorto ptm "
                + "left join r.entidade e "
                + "left join e.tcmGo etc "
                + "left join b.divisao di "
                + "left join di.tcmgo diTcm "
                + "left join t.cedente c "
                
                + "where etc.codigoOrgao = :codigoOrgao "
                + "and diTcm.codigoTcmgo is not null "
                + "and r.ano = :ano and r.mesCodigo = :mes and r.tipoReferencia = :tipo and r.situacao = :situacao "
                + "and t.tipoAdmissao = '70'"; 

        // These parameters match the multiple-link query, so both lists cover the same organ,
        // month, FOLHA_MENSAL type and NORMAL situation.
        return em.createQuery(ql, DetalhamentoPrevidenciarioDeServidorCedidoVO.class)
                .setParameter("codigoOrgao", codigoOrgao)
                .setParameter("ano", referencia.getAno())
                .setParameter("mes", referencia.getMes())
                .setParameter("tipo", ReferenciaTipo.FOLHA_MENSAL)
                .setParameter("situacao", SituacaoReferencia.NORMAL)
                .getResultList();
    }
}
