/*
 * Builds the analytic consignable-margin report for one worker and returns it as a Jasper report
 * stream. getRelatorio loads the worker and gets its margin control record. It then calls
 * setMovimentacao, which fills three lists: basic pay and compulsory deductions from two local
 * JPQL queries, and optional consignments from the margin service. For some entities
 * setMovimentacao also recomputes the available margin on the control record, before the record
 * and the lists are wrapped into a single report row. The class runs without container
 * transactions (NOT_SUPPORTED), and its own queries only read.
 */
package br.com.zalleto.sipweb.impl;

import br.com.zalleto.sip.business.api.TrabalhadorService;
import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionRollbackEJB;
import br.com.zalleto.sip.persistence.entity.CtrlMargemConsignavel;
import br.com.zalleto.sip.persistence.entity.EventoClassificacao;
import br.com.zalleto.sip.persistence.entity.EventoNatureza;
import br.com.zalleto.sip.persistence.entity.ReferenciaTipo;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.enums.EntitiesOfTrabalhador;
import br.com.zalleto.sip.persistence.vo.EntidadeMinVo;
import br.com.zalleto.sip.persistence.vo.MovimentacaoMargemConsignavelVO;
import br.com.zalleto.sipweb.api.CadastroLayoutWebService;
import br.com.zalleto.sipweb.api.JasperReportSipwebService;
import br.com.zalleto.sipweb.api.MargemConsignavelAnaliticoService;
import br.com.zalleto.sipweb.api.MargemConsignavelService;
import br.com.zalleto.sipweb.business.api.SipwebService;
import br.com.zalleto.sipweb.vo.MargemConsignavelAnalitivoVO;
import br.com.zalleto.vo.CodigoDescricaoValorVO;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import net.sf.jasperreports.engine.JRException;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class MargemConsignavelAnaliticoServiceImpl implements MargemConsignavelAnaliticoService {

    /**
     * Used only by the two JPQL queries below; every other piece of data comes through the
     * injected services.
     */
    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @EJB
    private MargemConsignavelService margemConsignavelService;
    @EJB
    private TrabalhadorService trabalhadorService;
    @EJB
    private SipwebService sipwebService;
    @EJB
    private JasperReportSipwebService jasperReportService;

    /**
     * Throws when the margin service returns no control record. Otherwise the report gets exactly
     * one data row, so the main template and its SUB_REPORT_MOVIMENTACAO subreport both read from
     * that single VO.
     */
    @Override
    public OutputStream getRelatorio(EntidadeMinVo entidade, TrabalhadorPK pkTrabalhador) throws BusinessException, JRException {
        Trabalhador trabalhador = trabalhadorService.findBy(pkTrabalhador,
                new EntitiesOfTrabalhador[]{EntitiesOfTrabalhador.CARGO_ATUAL});

        // The boolean flag is passed to the service as is; a null result is the only case this
        // method treats as a failure.
        CtrlMargemConsignavel ctrlMargemConsignavel = margemConsignavelService.getMargemConsignavel(trabalhador, true);

        if (ctrlMargemConsignavel != null) {
            // Attaches the worker just loaded with CARGO_ATUAL to the control record, so the
            // report reads the worker through the record it receives.
            ctrlMargemConsignavel.setTrabalhador(trabalhador);
            
            Map<String, Object> params = new HashMap<>();
            params.put("EMPRESA", entidade);
            // The header title comes from the global sipweb parameters, not from the entity passed
            // in.
            params.put("TITULO_CABECALHO", sipwebService.getParams().getTitutoCabecalho());

            Map<String, String> subReports = new HashMap<>();
            // The key is the subreport parameter name, and the value is the template file the
            // report service is given for it.
            subReports.put("SUB_REPORT_MOVIMENTACAO", "MargemConsignavelAnaliticoMovimentos.jrxml");

            return jasperReportService.getRelatorio(CadastroLayoutWebService.TipoLayout.MARGEM_CONSIGNAVEL_ANALITICO,
                    params,
                    Arrays.asList(MargemConsignavelAnalitivoVO.builder()
                            .ctrlMargemConsignavel(ctrlMargemConsignavel)
                            .movimentacao(setMovimentacao(ctrlMargemConsignavel, trabalhador.getTrabalhadorPK(), entidade))
                            .build()), subReports);
        } else {
            throw new BusinessExceptionRollbackEJB("Não foi possível encontrar ou criar a Margem Consignável");
        }
    }

    /**
     * Despite its name this returns a new VO. All three lists are read for the control record's
     * reference code and the worker's key. Its only side effect is the optional disponivel update
     * below.
     */
    private MovimentacaoMargemConsignavelVO setMovimentacao(CtrlMargemConsignavel ctrlMargemConsignavel, TrabalhadorPK pkTrabalhador, EntidadeMinVo entidade) {
        MovimentacaoMargemConsignavelVO movimentacaoMargemConsignavel = MovimentacaoMargemConsignavelVO.builder()
                .remuneracoesBasicas(findRemuneracoesBasicas(ctrlMargemConsignavel.getReferenciaCodigo(), pkTrabalhador))
                .consignacoesCompulsorias(findConsignacoesCompulsorias(ctrlMargemConsignavel.getReferenciaCodigo(), pkTrabalhador))
                .consignacoesFacultativas(margemConsignavelService.findConsignacoesFacultativas(ctrlMargemConsignavel.getReferenciaCodigo(), pkTrabalhador, entidade))
                .build();

        // disponivel is overwritten only for entities where this flag is true; for any other
        // entity the value already on the record is kept.
        if (entidade.isCamaraPresidentePrudente()) {
            // o disponível é a margem menos as consignações facultativas
            double margemDisponivel = ctrlMargemConsignavel.getMargemConsignavel();

            // Example: a margin of 1000.00 with optional consignments of 200.00 and 150.00 gives
            // 650.00. The arithmetic is done in double. Nothing clamps the result, so consignments
            // above the margin give a negative figure, and an empty list leaves the full margin.
            for (CodigoDescricaoValorVO vo : movimentacaoMargemConsignavel.getConsignacoesFacultativas()) {
                margemDisponivel -= vo.getValor().doubleValue();
            }

            ctrlMargemConsignavel.setDisponivel(margemDisponivel);
        }

        return movimentacaoMargemConsignavel;
    }

    private List<CodigoDescricaoValorVO> findRemuneracoesBasicas(Integer referenciaCodigo, TrabalhadorPK pkTrabalhador) {
        List<CodigoDescricaoValorVO> remuneracoesBasicas = new ArrayList<>();

        // Cross-joins bases with complementary-event links. It keeps the monthly-payroll movements
        // for this entity, reference and registration whose event is a complement of the entity's
        // eventoConvenioTetoCodigo event, and only when the worker holds that event as a fixed
        // event. Consignment-agreement movements are excluded and only provento-nature events
        // remain. The enum codes are concatenated into the query as quoted literals, while the
        // other values are bound parameters.
        String jpql = new StringBuilder()
                .append("select e.eventoPK.codigo, e.nome, m.valor ")
                .append(" from Bases b, BasesComplEvento bce left join b.referencia r ")
                .append(" left join b.entidade ent left join b.trabalhador t left join t.eventoFixoList ef ")
                .append(" left join b.movimentoList m left join m.evento e ")
                .append(" where ")
                .append("    b.entidade.codigo = :entidadeCodigo")
                .append("    and b.referenciaCodigo = :referenciaCodigo")
                .append("    and b.trabalhador.trabalhadorPK.registro = :registroTrabalhador")
                .append("    and r.tipo = '").append(ReferenciaTipo.FOLHA_MENSAL.getCodigo()).append("'")
                .append("   and bce.pk.entidade = ent.codigo ")
                .append("   and bce.pk.eventoPrincipal = ent.opcoesGerais.eventoConvenioTetoCodigo ")
                .append("   and bce.pk.eventoPrincipal = ef.eventoCodigo ")
                .append("   and m.eventoCodigo = bce.pk.eventoCompl ")
                .append("   and m.classificacao <> :classificacaoConsignacao ")
                .append("   and e.natureza = '").append(EventoNatureza.PROVENTO.getCodigo()).append("' ")
                .toString();

        // Entity code and registration both come from the worker key. Each row is an Object[]
        // holding the event code, event name and movement value, in select order.
        List<Object[]> resultSet = em.createQuery(jpql)
                .setParameter("classificacaoConsignacao", EventoClassificacao.CONVENIO_CONSIGNACAO)
                .setParameter("referenciaCodigo", referenciaCodigo)
                .setParameter("entidadeCodigo", pkTrabalhador.getEntidade())
                .setParameter("registroTrabalhador", pkTrabalhador.getRegistro())
                .getResultList();

        // An empty result leaves the returned list empty rather than null.
        if (resultSet != null) {
            for (Object[] objeto : resultSet) {
                remuneracoesBasicas.add(CodigoDescricaoValorVO.builder()
                        .codigo((String) objeto[0])
                        .descricao((String) objeto[1])
                        .valor(new BigDecimal((double) objeto[2]))
                        .build()
                );
            }
        }

        return remuneracoesBasicas;
    }

    /**
     * Returns the desconto-nature counterpart of findRemuneracoesBasicas for the same worker and
     * reference; an empty list means no movements matched.
     */
    private List<CodigoDescricaoValorVO> findConsignacoesCompulsorias(Integer referenciaCodigo, TrabalhadorPK pkTrabalhador) {
        List<CodigoDescricaoValorVO> consignacoesCompulsorias = new ArrayList<>();

        // Uses the same filters as the basic-pay query, but keeps desconto events.
        String jpql = new StringBuilder()
                .append("select e.eventoPK.codigo, e.nome, m.valor ")
                .append(" from Bases b, BasesComplEvento bce left join b.referencia r ")
                .append(" left join b.entidade ent left join b.trabalhador t left join t.eventoFixoList ef ")
                .append(" left join b.movimentoList m left join m.evento e ")
                .append(" where ")
                .append("    b.entidade.codigo = :entidadeCodigo")
                .append("    and b.referenciaCodigo = :referenciaCodigo")
                .append("    and b.trabalhador.trabalhadorPK.registro = :registroTrabalhador")
                .append("    and r.tipo = '").append(ReferenciaTipo.FOLHA_MENSAL.getCodigo()).append("'")
                .append("   and bce.pk.entidade = ent.codigo ")
                .append("   and bce.pk.eventoPrincipal = ent.opcoesGerais.eventoConvenioTetoCodigo ")
                .append("   and bce.pk.eventoPrincipal = ef.eventoCodigo ")
                .append("   and m.eventoCodigo = bce.pk.eventoCompl ")
                .append("   and m.classificacao <> :classificacaoConsignacao ")
                .append("   and e.natureza = '").append(EventoNatureza.DESCONTO.getCodigo()).append("' ")
                .toString();

        // Parameter binding and row layout match the basic-pay query. The three-column mapping
        // below stays valid only while both select lists keep the same columns in the same order.
        List<Object[]> resultSet = em.createQuery(jpql)
                .setParameter("classificacaoConsignacao", EventoClassificacao.CONVENIO_CONSIGNACAO)
                .setParameter("referenciaCodigo", referenciaCodigo)
                .setParameter("entidadeCodigo", pkTrabalhador.getEntidade())
                .setParameter("registroTrabalhador", pkTrabalhador.getRegistro())
                .getResultList();

        if (resultSet != null) {
            for (Object[] objeto : resultSet) {
                consignacoesCompulsorias.add(CodigoDescricaoValorVO.builder()
                        .codigo((String) objeto[0])
                        .descricao((String) objeto[1])
                        .valor(new BigDecimal((double) objeto[2]))
                        .build()
                );
            }
        }

        return consignacoesCompulsorias;
    }

}
