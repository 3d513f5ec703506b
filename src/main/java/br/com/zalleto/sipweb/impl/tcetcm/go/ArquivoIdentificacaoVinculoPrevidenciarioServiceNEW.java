/*
 * Collects social-security detail rows for one OrgaoTcmgo and reference month and passes them to
 * ArquivoIdentificacaoDeVinculoPrevidenciario, which receives the target directory through
 * gerarArquivo. Workers whose tipoAdmissao is not '70' are selected by the division primary key
 * and summed per worker and cargo. Workers with '70' are selected by the organ code held on the
 * division. Each summed row is enriched by CPF with a PrevidenciaOutraEntidade source valid during
 * the period. Queries use the injected EntityManager outside any container transaction, as
 * NOT_SUPPORTED dictates.
 */
package br.com.zalleto.sipweb.impl.tcetcm.go;

import br.com.zalleto.sip.business.impl.go.tcm.TcmgoFormatter;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoHelper;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoReferencia;
import br.com.zalleto.sip.business.impl.go.tcm.arquivos.ArquivoIdentificacaoDeVinculoPrevidenciario;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.persistence.entity.DivisaoPK;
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
public class ArquivoIdentificacaoVinculoPrevidenciarioServiceNEW {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    /**
     * The DivisaoPK is built from the organ's codigoEntidade and codigoDivisao, while the ceded
     * query receives getCodigo; both queries finish before gerarArquivo runs.
     */
    public void gerar(TcmgoReferencia referencia, Path orgaoDirectory, OrgaoTcmgo orgaoTcmgo, TcmgoHelper helper) throws IOException, BusinessExceptionList {
        final TcmgoFormatter formatter = new TcmgoFormatter();
        new ArquivoIdentificacaoDeVinculoPrevidenciario(formatter,helper)
            .referencia(referencia)
            .detalhamentoMultiploVinculo(getDetalhamentoDeMultiploVinculo(new DivisaoPK(orgaoTcmgo.getCodigoEntidade(), orgaoTcmgo.getCodigoDivisao()), referencia))
            .detalhamentoPrevidenciarioDeServidorCedido(getDetalhamentoPrevidenciarioDeServidorCedido(orgaoTcmgo.getCodigo(), referencia))
            .gerarArquivo(orgaoDirectory);
    }

    /**
     * Groups by organ, division, CPF, b.cargoCodigo and the multiple-link flag and sums the three
     * amounts; an empty payroll gives an empty list.
     */
    private List<DetalhamentoDeMultiploVinculoVO> getDetalhamentoDeMultiploVinculo(DivisaoPK divisaoPK, TcmgoReferencia referencia) {
        // The case maps sefipTipoOcorrencia '05' to true and anything else, null included, to
        // false. For example, bases of 800.0 and 200.0 with the same CPF and cargo become one row
        // with basePrevidenciaMes 1000.0. Rows where both totalProventos and totalDescontos are
        // zero or below are dropped.
        String ql = "select diTcm.codigoOrgao as orgao, diTcm.codigoTcmgo as divisao, "
                + "t.documentosPessoais.cpf as cpf, b.cargoCodigo as cargo, "
                + "sum(b.basePrevidenciaMes) as basePrevidenciaMes, sum(b.basePrevidencia13) as basePrevidencia13, "
                + "case when t.sefipTipoOcorrencia = '05' then true else false end as multiploVinculoPrevidenciario, "
                + "sum(b.valorPrevidenciaMes) as valorPrevidenciaMes "
                
                + "from Referencia r "
                + "left join r.basesList b "
                + "left join b.trabalhador t "
                + "left join t.pensao p "
                + "left join p.trabalhadorRegistroMorto ptm "
                + "left join r.entidade e "
                + "left join b.divisao di "
                + "left join di.tcmgo diTcm "
                
                + "where di.divisaoPK = :divisaoPK "
                + "and diTcm.codigoTcmgo is not null "
                + "and r.ano = :ano and r.mesCodigo = :mes and r.tipoReferencia = :tipo and r.situacao = :situacao "
                + "and t.tipoAdmissao <> '70' "
                + "and (b.totalProventos > 0 or b.totalDescontos > 0)"
                + "group by 1,2,3,4,7" ;

        // divisaoPK is bound as a whole embedded key compared with di.divisaoPK, so entidade and
        // divisao codes that match no division yield no rows.
        final List<Tuple> resultList = em.createQuery(ql, Tuple.class)
                .setParameter("divisaoPK", divisaoPK)
                .setParameter("ano", referencia.getAno())
                .setParameter("mes", referencia.getMes())
                .setParameter("tipo", ReferenciaTipo.FOLHA_MENSAL)
                .setParameter("situacao", SituacaoReferencia.NORMAL)
                .getResultList();
        
        List<DetalhamentoDeMultiploVinculoVO> detalhamentos = new LinkedList<>();
        
        
        // Fetched once per call, before the loop, so per-row lookups hit the map instead of the
        // database.
        Map<String, Tuple> mapOutraFonte = getDetalhamentoDeMultiploVinculoDeOutraFonte(referencia);

        for (Tuple t : resultList) {
            final DetalhamentoDeMultiploVinculoVO detalhamento;
            
            // The lookup key is the payroll row's CPF; a null CPF matches only if an other-source
            // row also had a null CPF, since HashMap accepts a null key.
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
                // Without a match, the eight-argument constructor is used and no other-source data
                // is supplied.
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
     * Maps each CPF to one other-source row; if a CPF has several distinct rows, the last one put
     * wins.
     */
    private Map<String, Tuple> getDetalhamentoDeMultiploVinculoDeOutraFonte(TcmgoReferencia referencia) {
        // This is an overlap test: admitted no later than getDataFim and, if dismissed, not before
        // getDataInicio. With a period of days 1 to 30, someone dismissed on day 10 is kept, and
        // someone dismissed before day 1 is dropped.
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
     * Returns one VO per distinct row for workers with tipoAdmissao '70'. It filters by
     * diTcm.codigoOrgao rather than a division key, so every division carrying that organ code is
     * included.
     */
    private List<DetalhamentoPrevidenciarioDeServidorCedidoVO> getDetalhamentoPrevidenciarioDeServidorCedido(String codigoOrgao, TcmgoReferencia referencia) {
        final String className = DetalhamentoPrevidenciarioDeServidorCedidoVO.class.getName();
        // Cargo is b.cargoCodigo; c.nome fills two constructor slots, and the last two receive the
        // literal 11.0. The left join on t.cedente leaves identificador and nome null when no
        // cedente exists, and distinct collapses only rows equal in every argument.
        String ql = "select distinct new " + className + "(diTcm.codigoOrgao, "
                + "diTcm.codigoTcmgo, "
                + "t.documentosPessoais.cpf, "
                + "b.cargoCodigo, "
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
                + "left join b.divisao di "
                + "left join di.tcmgo diTcm "
                + "left join t.cedente c "
                
                + "where diTcm.codigoOrgao = :codigoOrgao "
                + "and diTcm.codigoTcmgo is not null "
                + "and r.ano = :ano and r.mesCodigo = :mes and r.tipoReferencia = :tipo and r.situacao = :situacao "
                + "and t.tipoAdmissao = '70'"; 

        // Uses the same month, FOLHA_MENSAL and NORMAL filters as the grouped query, keeping both
        // lists on one reference.
        return em.createQuery(ql, DetalhamentoPrevidenciarioDeServidorCedidoVO.class)
                .setParameter("codigoOrgao", codigoOrgao)
                .setParameter("ano", referencia.getAno())
                .setParameter("mes", referencia.getMes())
                .setParameter("tipo", ReferenciaTipo.FOLHA_MENSAL)
                .setParameter("situacao", SituacaoReferencia.NORMAL)
                .getResultList();
    }
}
