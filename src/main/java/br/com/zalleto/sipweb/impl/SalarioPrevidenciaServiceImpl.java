/*
 * Builds a worker's monthly social-security salary and contribution history and prints it as a
 * Jasper report. getSalariosPrevidenciasVo runs one aggregate JPQL query that yields one value
 * object per year and month. Per-month base values are used where present, and the financial
 * history is used as a fallback. The report method reuses that list and picks the report template
 * and the kind of EMPRESA parameter from the entity's patronalSeparado flag.
 */
package br.com.zalleto.sipweb.impl;

import br.com.zalleto.sip.business.api.CadastroEntidadeService;
import br.com.zalleto.sip.persistence.entity.Entidade;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.vo.EntidadeMinVo;
import br.com.zalleto.sipweb.api.JasperReportSipwebService;
import br.com.zalleto.sipweb.api.SalarioPrevidenciaService;
import br.com.zalleto.sipweb.business.api.SipwebService;
import br.com.zalleto.sipweb.vo.ContratoVo;
import br.com.zalleto.sipweb.vo.SalarioPrevidenciaVo;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

@Stateless
public class SalarioPrevidenciaServiceImpl implements SalarioPrevidenciaService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @EJB
    private SipwebService sipwebService;
    @EJB
    private JasperReportSipwebService jasperReportService;
    @EJB
    private CadastroEntidadeService entidadeService;

    @Override
    public List<SalarioPrevidenciaVo> getSalariosPrevidenciasVo(TrabalhadorPK trabalhadorPK) {
        // Each row comes from a constructor expression grouped by worker key, year and month.
        // COALESCE prefers the bases column and falls back to the history row matched on the same
        // year and month. A reference of type '1' excludes 13th-salary amounts, while types '5',
        // '6' and '7' add them. For example, type '1' with a month base of 1000 and no holiday
        // base sums to 1000, and type '5' with month 1000, holiday 200 and 13th 500 sums to 1700.
        // Only closed references with situacao 0 and the sipweb flag, and with a positive
        // contribution-plus-holiday total, are kept.
        Query query
                = em.createQuery("SELECT NEW br.com.zalleto.sipweb.vo.SalarioPrevidenciaVo ("
                        + "tr.trabalhadorPK.registro, "
                        + "tr.trabalhadorPK.entidade, "
                        + "COALESCE(re.mes.mesPK.ano, hi.ano), "
                        + "COALESCE(re.mes.mesPK.mes, hi.mes), "
                        + "SUM(CASE WHEN re.tipo = '1' THEN (COALESCE(ba.basePrevidenciaMes, hi.salarioMensal) + COALESCE(ba.basePrevidenciaFerias, 0)) ELSE (COALESCE(ba.basePrevidenciaMes, hi.salarioMensal) + COALESCE(ba.basePrevidenciaFerias, 0) + COALESCE(ba.basePrevidencia13, 0)) END), "
                        + "SUM(CASE WHEN re.tipo = '1' THEN COALESCE(ba.valorPrevidenciaMes, hi.contribuicaoMensal) ELSE (COALESCE(ba.valorPrevidenciaMes, hi.contribuicaoMensal) + COALESCE(ba.valorPrevidencia13, hi.contribuicao13)) END), "
                        + "SUM(COALESCE(ba.basePrevidenciaSegurado, 0)), "
                        + "SUM(COALESCE(ba.totalPatronal, hi.totalPatronal)) "
                        + ") "
                        + "FROM Trabalhador tr "
                        + "LEFT JOIN tr.bases ba "
                        + "LEFT JOIN ba.referencia re WITH (re.tipo IN ('1', '5', '6', '7')) "
                        + "LEFT JOIN tr.rpssHistoricosFinanceiros hi WITH (hi.ano = re.ano AND hi.mes = re.mesCodigo) "
                        + "WHERE tr.trabalhadorPK = :trabalhadorPK "
                        + " AND (COALESCE(ba.valorPrevidenciaMes, hi.contribuicaoMensal) + COALESCE(ba.valorPrevidencia13, hi.contribuicao13) + COALESCE(ba.basePrevidenciaFerias, 0) > 0)"
                        + " AND COALESCE(re.mes.mesPK.ano, hi.ano) IS NOT NULL "
                        + "AND re.encerrado IS TRUE "
                        + "AND re.situacao = 0 "
                        + "AND re.sipweb IS TRUE "
                        + "GROUP BY tr.trabalhadorPK.registro, tr.trabalhadorPK.entidade, COALESCE(re.mes.mesPK.ano, hi.ano), COALESCE(re.mes.mesPK.mes, hi.mes) "
                );
        query.setParameter("trabalhadorPK", trabalhadorPK);
        // No ORDER BY is given, so row order is whatever the database returns.
        return query.getResultList();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public OutputStream getRelatorioSalariosPrevidencia(Trabalhador trabalhador, ContratoVo contrato) throws Exception {

        TrabalhadorPK pk = trabalhador.getTrabalhadorPK();

        // Data rows come from the contract's key, while the entity code below comes from the
        // worker's own key.
        List<SalarioPrevidenciaVo> salariosPrevidencia = getSalariosPrevidenciasVo(contrato.getPk());

        EntidadeMinVo entidade = entidadeService.getEntidadeMinByCodigo(pk.getEntidade());
        Boolean patronalSeparado = isPatronalSeparado(entidade.getCodigo());

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("TRABALHADOR", trabalhador);
        params.put("TITULO_CABECALHO", sipwebService.getParams().getTitutoCabecalho());

        // With a separate employer contribution, the report gets the full Entidade entity and the
        // template that includes the insured-base column. Otherwise it gets the minimal entity
        // view and the standard analytic template.
        if (patronalSeparado){
            params.put("EMPRESA", em.find(Entidade.class, entidade.getCodigo()));
            return jasperReportService.getRelatorio("SalarioPrevidenciaAnaliticoBaseSegurado.jrxml", params, salariosPrevidencia);
        } else {
            params.put("EMPRESA", entidade);
            return jasperReportService.getRelatorio("SalarioPrevidenciaAnalitico.jrxml", params, salariosPrevidencia);
        }

    }

    private Boolean isPatronalSeparado(String codigo){
        TypedQuery<Boolean> query = em.createQuery("SELECT e.previdencia.patronalSeparado FROM Entidade e WHERE e.codigo = :codigo", Boolean.class);
        query.setParameter("codigo", codigo);
        // getSingleResult throws when no entity has this code.
        return query.getSingleResult();
    }
}
