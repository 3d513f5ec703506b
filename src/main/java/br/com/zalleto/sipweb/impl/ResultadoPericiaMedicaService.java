/*
 * Reads completed medical examinations (perícias) for one worker and produces the result report
 * for one of them. findPericias builds its query text and binds parameters under the same date
 * conditions, so the two must change together. getRelatorioResultado passes the entity and the
 * chosen examination to the shared Jasper report service. The query methods return an empty list
 * on failure rather than throwing.
 */
package br.com.zalleto.sipweb.impl;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.PericiaAgendaNova;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.vo.EntidadeMinVo;
import br.com.zalleto.sipweb.api.CadastroLayoutWebService;
import br.com.zalleto.sipweb.api.JasperReportSipwebService;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

@Stateless
public class ResultadoPericiaMedicaService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;
    @EJB
    private JasperReportSipwebService jasperReportService;

    public List<PericiaAgendaNova> findPericias(TrabalhadorPK trabalhadorPK, Date dataInicial, Date dataFinal) {
        List<PericiaAgendaNova> pericias = null;
        try {
            // DISTINCT is needed because the fetch joins over the response's CID list repeat the
            // examination once per row. Only examinations whose status description is exactly
            // 'Finalizado' are returned.
            String jpql = "SELECT DISTINCT p FROM PericiaAgendaNova p LEFT JOIN p.status s LEFT JOIN p.periciaNova pn LEFT JOIN pn.trabalhador t LEFT JOIN FETCH p.periciaResposta presp LEFT JOIN FETCH presp.periciaCidPeritoList cidlist LEFT JOIN FETCH cidlist.cid WHERE s.descricao = 'Finalizado' AND t.trabalhadorPK = :trabalhadorPK ";
            if (dataInicial != null) {
                // Casting to date compares only the day part, so both bounds are inclusive of the
                // whole day.
                jpql += "   and cast(p.dataConsulta as date) >= :dataInicial ";
            }
            if (dataFinal != null) {
                jpql += "   and cast(p.dataConsulta as date) <= :dataFinal ";
            }
            jpql += "ORDER BY p.dataConsulta desc";
            TypedQuery<PericiaAgendaNova> query = em.createQuery(jpql, PericiaAgendaNova.class).setParameter("trabalhadorPK", trabalhadorPK);
            // A parameter is bound only when its clause was added. JPA rejects binding a name that
            // the query does not contain.
            if (dataInicial != null) {
                query.setParameter("dataInicial", dataInicial);
            }

            if (dataFinal != null) {
                query.setParameter("dataFinal", dataFinal);
            }
            pericias = query.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
            pericias = new ArrayList<>();
        } finally {
            return pericias;
        }
    }

    public OutputStream getRelatorioResultado(EntidadeMinVo entidade, PericiaAgendaNova pericia) throws BusinessException {
        try {
            // This exception is thrown inside the try, so the catch below replaces it and callers
            // see the generic message.
            if (pericia == null) {
                throw new BusinessException("Não foi possível encontrar a perícia médica selecionada");
            }
            Map<String, Object> params = new HashMap<>();
            params.put("EMPRESA", entidade);
            // The report gets a one-element data source holding the selected examination and the
            // entity under the EMPRESA parameter.
            return jasperReportService.getRelatorio(CadastroLayoutWebService.TipoLayout.RESULTADO_PERICIA_MEDICA, params, Arrays.asList(pericia));
        } catch (Exception e) {
            e.printStackTrace();
            throw new BusinessException("Não foi possível gerar o relatório");
        }
    }

    public List<String> findSituacoes() {
        List<String> situacoes = null;
        try {
            // Gives the distinct situation descriptions, for example to fill a filter. A failure
            // gives an empty list.
            situacoes = em.createQuery("SELECT DISTINCT p.descricao FROM PericiaSituacaoTrabalhador p", String.class).getResultList();
        } catch (Exception e) {
            e.printStackTrace();
            situacoes = new ArrayList<>();
        } finally {
            return situacoes;
        }
    }
}
