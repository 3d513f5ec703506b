/*
 * Stateless bean that answers web-service lookups of worker records by running read-only queries
 * through the injected EntityManager. Most methods bind parameters to JPQL constants held on the
 * VO classes and return the typed rows directly. When the SMA flag is set, the two entity listings
 * instead build a native SQL query whose select list is the fixed native columns followed by
 * user-defined and SMA columns. castList then maps each raw row to a TrabalhadorWebserviceMiniVo
 * by position and places the trailing columns in a map. Every paged public method rejects page
 * sizes above 200 before querying.
 */
package br.com.zalleto.sipweb.impl.ws;

import br.com.zalleto.sip.business.api.CampoUsuarioService;
import br.com.zalleto.sip.commons.util.SIPDateUtil;
import br.com.zalleto.sip.persistence.entity.CargoNatureza;
import br.com.zalleto.sipweb.vo.TrabalhadorAlteradoVo;
import br.com.zalleto.sipweb.vo.ws.TrabalhadorWebserviceMiniVo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.lang3.StringUtils;

/**
 * NOT_SUPPORTED makes the container suspend any caller transaction, so every query here runs
 * outside a transaction; LocalBean exposes the public methods as a no-interface view.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@LocalBean
public class TrabalhadorWsServiceImpl {

    /**
     * Bound to the sipwebPU persistence unit; every JPQL and native query in this bean goes
     * through it.
     */
    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;
    /**
     * Supplies the user-defined column expressions for the TRABALHADOR table under alias "t", used
     * only on the SMA native-query path.
     */
    @EJB
    private CampoUsuarioService campoUsuarioService;

    /**
     * Has no paging, so every match for the entity and period comes back in one list; the untyped
     * createQuery result is returned as the VO list unchecked.
     */
    public List<TrabalhadorWebserviceMiniVo> getDemitidosByEntidadeWithPeriod(String entidadeId, Date dataInicial, Date dataFinal) {
        return em.createQuery(TrabalhadorWebserviceMiniVo.TrabalhadorWebserviceMiniVoSql.FIND_BY_ENTIDADE_NO_PERIODO_DE_DEMISSAO_VO)
                .setParameter("entidadeId", entidadeId).setParameter("dataInicial", dataInicial).setParameter("dataFinal", dataFinal)
                .getResultList();
    }

    /**
     * Same period lookup as above, keyed by PIS instead of entity and likewise unpaged.
     */
    public List<TrabalhadorWebserviceMiniVo> getDemitidosByPisWithPeriod(String pis, Date dataInicial, Date dataFinal) {
        return em.createQuery(TrabalhadorWebserviceMiniVo.TrabalhadorWebserviceMiniVoSql.GET_BY_PIS_NO_PERIODO_DE_DEMISSAO_VO)
                .setParameter("pis", pis).setParameter("dataInicial", dataInicial).setParameter("dataFinal", dataFinal)
                .getResultList();
    }

    /**
     * Returns every record for the PIS with no date filter and no paging.
     */
    public List<TrabalhadorWebserviceMiniVo> getBy(String pis) {
        return em.createQuery(TrabalhadorWebserviceMiniVo.TrabalhadorWebserviceMiniVoSql.GET_BY_PIS).setParameter("pis", pis).getResultList();
    }

    /**
     * startPosition is a zero-based row offset, so startPosition 400 with maxResult 200 returns
     * the third page of 200.
     */
    public List<TrabalhadorWebserviceMiniVo> getAtivosByPisWithPeriod(String pis, Date dataInicial, Date dataFinal, Integer startPosition, Integer maxResult) {
        // Page-size guard; a null maxResult is unboxed here and fails with NullPointerException
        // before any query runs.
        if (maxResult > 200) {
            throw new IllegalArgumentException("Máximo de registros permitidos por página é 200.");
        }

        return em.createQuery(TrabalhadorWebserviceMiniVo.TrabalhadorWebserviceMiniVoSql.GET_ATIVOS_BY_PIS_NO_PERIODO)
                .setParameter("pis", pis).setParameter("dataInicial", dataInicial).setParameter("dataFinal", dataFinal)
                .setMaxResults(maxResult).setFirstResult(startPosition).getResultList();
    }

    /**
     * Paged like the period variant but without date bounds.
     */
    public List<TrabalhadorWebserviceMiniVo> getAtivosByPis(String pis, Integer startPosition, Integer maxResult) {
        if (maxResult > 200) {
            throw new IllegalArgumentException("Máximo de registros permitidos por página é 200.");
        }

        return em.createQuery(TrabalhadorWebserviceMiniVo.TrabalhadorWebserviceMiniVoSql.GET_ATIVOS_BY_PIS)
                .setParameter("pis", pis).setMaxResults(maxResult).setFirstResult(startPosition).getResultList();
    }

    /**
     * Private non-SMA fallback for the public overload below; Boolean true becomes "S", false
     * becomes "N" and null is passed through unchanged.
     */
    private List<TrabalhadorWebserviceMiniVo> getAtivosByEntidade(String entidade, Integer startPosition, Integer maxResult, Boolean pontoWebAutorizado) {
        return em.createQuery(TrabalhadorWebserviceMiniVo.TrabalhadorWebserviceMiniVoSql.GET_ATIVOS_BY_ENTIDADE, TrabalhadorWebserviceMiniVo.class)
                .setParameter("entidadeId", entidade).setParameter("pontoWebAutorizado", 
                        pontoWebAutorizado != null ? (pontoWebAutorizado == true ? "S" : "N") : pontoWebAutorizado)
                .setMaxResults(maxResult).setFirstResult(startPosition).getResultList();
    }
    
    /**
     * isSMA selects between the typed JPQL listing and a native query that also returns the
     * user-defined and SMA columns.
     */
    public List<TrabalhadorWebserviceMiniVo> getAtivosByEntidade(String entidade, Integer startPosition, Integer maxResult, Boolean pontoWebAutorizado, boolean isSMA) {
        if (maxResult > 200) {
            throw new IllegalArgumentException("Máximo de registros permitidos por página é 200.");
        }
        
        if(isSMA){
            String tabela = "TRABALHADOR";
            // The returned list is appended to in place, and its order decides both the
            // select-list order and the positions castList reads.
            List<String> camposUsuario = campoUsuarioService.getCamposUsuario(tabela, "t");
            // The three SMA location columns always follow the user fields, so they are the last
            // three values of each native row.
            camposUsuario.add("SMA_LOCAL_FISICO");
            camposUsuario.add("SMA_LOCAL_PREDIO");
            camposUsuario.add("SMA_LOCAL_ANDAR");

            if (!camposUsuario.isEmpty()) {
                // A copy is made so the shared CAMPOS_NATIVOS constant is not altered; native
                // columns come first and user columns last, the layout castList depends on.
                List<String> colunas = new ArrayList<>(TrabalhadorWebserviceMiniVo.TrabalhadorWebserviceMiniVoSql.CAMPOS_NATIVOS);
                colunas.addAll(camposUsuario);
                // LEFT JOINs keep a worker even when a lookup row such as cargo or division is
                // missing; only SITUACAO '1' rows of the entity are kept, a null
                // pontoWebAutorizado disables that filter, and COALESCE counts an unset flag as
                // 'N'.
                String GET_ATIVOS_BY_ENTIDADE_NATIVO = new StringBuilder()
                        .append("SELECT ").append(StringUtils.join(colunas, ","))
                        .append(" FROM TRABALHADOR t ")
                        .append("LEFT JOIN CARGOS ci ON ci.EMPRESA = t.EMPRESA AND ci.CODIGO = t.CARGOINICIAL ")
                        .append("LEFT JOIN CARGOS ca ON ca.EMPRESA = t.EMPRESA AND ca.CODIGO = t.CARGOATUAL ")
                        .append("LEFT JOIN DIVISAO d ON d.EMPRESA = t.EMPRESA  AND d.CODIGO = t.DIVISAO ")
                        .append("LEFT JOIN SUBDIVISAO sd ON sd.EMPRESA = t.EMPRESA  AND sd.CODIGO = t.SUBDIVISAO ")
                        .append("LEFT JOIN UNIDADE u ON u.CODIGO = t.DEPDESPESA ")
                        .append("LEFT JOIN CATFUNCIONAL cf ON cf.EMPRESA = t.EMPRESA AND cf.CODIGO = t.CATFUNCIONAL ")
                        .append("LEFT JOIN LOCAL_TRABALHO lc ON lc.EMPRESA = t.EMPRESA AND  lc.CODIGO = t.LOCAL_TRABALHO ")
                        .append("LEFT JOIN VINCULO v ON v.EMPRESA = t.EMPRESA AND v.CODIGO = t.VINCULO ")
                        .append("LEFT JOIN APOSENTADOS ai ON ai.EMPRESA = t.EMPRESA AND ai.REGISTRO = t.REGISTRO ")
                        .append("LEFT JOIN JORNADA j ON j.EMPRESA = t.EMPRESA AND j.CODIGO = t.JORNADA ")
                        .append("LEFT JOIN SALARIOS sa ON sa.EMPRESA = t.EMPRESA AND sa.CODIGO = t.REFSALATUAL ")                        
                        .append("WHERE t.EMPRESA = :entidadeId ")
                        .append("AND t.SITUACAO = '1' ")
                        .append("AND ((:pontoWebAutorizado IS NULL) OR ((:pontoWebAutorizado IS NOT NULL) AND (COALESCE(t.PONTO_WEB_AUTORIZADO, 'N') = :pontoWebAutorizado))) ")
                        .append("ORDER BY t.REGISTRO ")
                        .toString();

                // The flag is converted to "S"/"N" to match the COALESCE comparison; the ORDER BY
                // t.REGISTRO keeps page boundaries stable between calls.
                List<Object[]> list = em.createNativeQuery(GET_ATIVOS_BY_ENTIDADE_NATIVO)
                        .setParameter("entidadeId", entidade).setParameter("pontoWebAutorizado", 
                                pontoWebAutorizado != null ? (pontoWebAutorizado == true ? "S" : "N") : pontoWebAutorizado)
                        .setMaxResults(maxResult).setFirstResult(startPosition).getResultList();

                // colunas.size() lets castList find where the user columns start in each row.
                return castList(list, camposUsuario, colunas.size());
            } else {
                return this.getAtivosByEntidade(entidade, startPosition, maxResult, pontoWebAutorizado);
            }
        } else {
             return this.getAtivosByEntidade(entidade, startPosition, maxResult, pontoWebAutorizado);
        }
        
        
    }

    /**
     * Only "S" in any letter case selects the S query; every other value, including an empty
     * string, selects the N query, and a null value throws NullPointerException.
     */
    public List<TrabalhadorWebserviceMiniVo> getAtivosByEntidadeEfetivadosEstagioProbatorio(String entidade, Integer startPosition, Integer maxResult, String efetivadoEstagioProbatorio) {
        if (maxResult > 200) {
            throw new IllegalArgumentException("Máximo de registros permitidos por página é 200.");
        }

        // equalsIgnoreCase is called on the argument, so it must not be null.
        if (efetivadoEstagioProbatorio.equalsIgnoreCase("S")) {
            return em.createQuery(TrabalhadorWebserviceMiniVo.TrabalhadorWebserviceMiniVoSql.GET_ATIVOS_BY_ENTIDADE_EFETIVADOS_ESTAGIO_PROBATORIO_S)
                    .setParameter("entidadeId", entidade)
                    .setMaxResults(maxResult).setFirstResult(startPosition).getResultList();
        } else {
            return em.createQuery(TrabalhadorWebserviceMiniVo.TrabalhadorWebserviceMiniVoSql.GET_ATIVOS_BY_ENTIDADE_EFETIVADOS_ESTAGIO_PROBATORIO_N)
                    .setParameter("entidadeId", entidade)
                    .setMaxResults(maxResult).setFirstResult(startPosition).getResultList();
        }
    }

    /**
     * Adds matricula and contrato bindings to the same S/N choice; both are bound even when null.
     */
    public List<TrabalhadorWebserviceMiniVo> getAtivosByEntidadeEfetivadosEstagioProbatorioMatriculaContrato(String entidade, Integer startPosition, Integer maxResult, String efetivadoEstagioProbatorio, Integer matricula, Short contrato) {
        if (maxResult > 200) {
            throw new IllegalArgumentException("Máximo de registros permitidos por página é 200.");
        }

        if (efetivadoEstagioProbatorio.equalsIgnoreCase("S")) {
            return em.createQuery(TrabalhadorWebserviceMiniVo.TrabalhadorWebserviceMiniVoSql.GET_ATIVOS_BY_ENTIDADE_EFETIVADOS_ESTAGIO_PROBATORIO_S_MATRICULA_CONTRATO)
                    .setParameter("entidadeId", entidade).setParameter("matricula", matricula).setParameter("contrato", contrato)
                    .setMaxResults(maxResult).setFirstResult(startPosition).getResultList();
        } else {
            return em.createQuery(TrabalhadorWebserviceMiniVo.TrabalhadorWebserviceMiniVoSql.GET_ATIVOS_BY_ENTIDADE_EFETIVADOS_ESTAGIO_PROBATORIO_N_MATRICULA_CONTRATO)
                    .setParameter("entidadeId", entidade).setParameter("matricula", matricula).setParameter("contrato", contrato)
                    .setMaxResults(maxResult).setFirstResult(startPosition).getResultList();
        }
    }

    /**
     * Private non-SMA fallback for the period overload, using the same Boolean-to-"S"/"N"
     * conversion as the entity listing.
     */
    private List<TrabalhadorWebserviceMiniVo> getAtivosByEntidadeWithPeriod(String entidade, Date dataInicial, Date dataFinal,
            Integer startPosition, Integer maxResult, Boolean pontoWebAutorizado) {
        return em.createQuery(TrabalhadorWebserviceMiniVo.TrabalhadorWebserviceMiniVoSql.GET_ATIVOS_BY_ENTIDADE_NO_PERIODO, TrabalhadorWebserviceMiniVo.class)
                .setParameter("entidadeId", entidade).setParameter("dataInicial", dataInicial).setParameter("dataFinal", dataFinal)
                .setParameter("pontoWebAutorizado", pontoWebAutorizado != null ? (pontoWebAutorizado == true ? "S" : "N") : pontoWebAutorizado)
                .setMaxResults(maxResult).setFirstResult(startPosition).getResultList();
    }
    
     /**
      * Period variant of the SMA switch; page-size guard and column assembly match the entity
      * listing.
      */
     public List<TrabalhadorWebserviceMiniVo> getAtivosByEntidadeWithPeriod(String entidade, Date dataInicial, Date dataFinal, 
             Integer startPosition, Integer maxResult, Boolean pontoWebAutorizado, boolean isSMA) {
        if (maxResult > 200) {
            throw new IllegalArgumentException("Máximo de registros permitidos por página é 200.");
        }
        
        if(isSMA){
            String tabela = "TRABALHADOR";
            // As in the entity listing, the service's list receives the three SMA columns and
            // fixes the trailing column order.
            List<String> camposUsuario = campoUsuarioService.getCamposUsuario(tabela, "t");
            camposUsuario.add("SMA_LOCAL_FISICO");
            camposUsuario.add("SMA_LOCAL_PREDIO");
            camposUsuario.add("SMA_LOCAL_ANDAR");

            if (!camposUsuario.isEmpty()) {
                // Copy of the native column list, extended with user columns so castList can index
                // from the end.
                List<String> colunas = new ArrayList<>(TrabalhadorWebserviceMiniVo.TrabalhadorWebserviceMiniVoSql.CAMPOS_NATIVOS);
                colunas.addAll(camposUsuario);
                // A worker qualifies if active and admitted on or before dataFinal, or admitted
                // anywhere in the period whatever the SITUACAO; for a one-month period, an
                // inactive worker admitted inside that month is still listed.
                String GET_ATIVOS_BY_ENTIDADE_NO_PERIODO_NATIVO = new StringBuilder()
                        .append("SELECT ").append(StringUtils.join(colunas, ","))
                        .append(" FROM TRABALHADOR t ")
                        .append("LEFT JOIN CARGOS ci ON ci.EMPRESA = t.EMPRESA AND ci.CODIGO = t.CARGOINICIAL ")
                        .append("LEFT JOIN CARGOS ca ON ca.EMPRESA = t.EMPRESA AND ca.CODIGO = t.CARGOATUAL ")
                        .append("LEFT JOIN DIVISAO d ON d.EMPRESA = t.EMPRESA  AND d.CODIGO = t.DIVISAO ")
                        .append("LEFT JOIN SUBDIVISAO sd ON sd.EMPRESA = t.EMPRESA  AND sd.CODIGO = t.SUBDIVISAO ")
                        .append("LEFT JOIN UNIDADE u ON u.CODIGO = t.DEPDESPESA ")
                        .append("LEFT JOIN CATFUNCIONAL cf ON cf.EMPRESA = t.EMPRESA AND cf.CODIGO = t.CATFUNCIONAL ")
                        .append("LEFT JOIN LOCAL_TRABALHO lc ON lc.EMPRESA = t.EMPRESA AND  lc.CODIGO = t.LOCAL_TRABALHO ")
                        .append("LEFT JOIN VINCULO v ON v.EMPRESA = t.EMPRESA AND v.CODIGO = t.VINCULO ")
                        .append("LEFT JOIN APOSENTADOS ai ON ai.EMPRESA = t.EMPRESA AND ai.REGISTRO = t.REGISTRO ")
                        .append("LEFT JOIN JORNADA j ON j.EMPRESA = t.EMPRESA AND j.CODIGO = t.JORNADA ")
                        .append("LEFT JOIN SALARIOS sa ON sa.EMPRESA = t.EMPRESA AND sa.CODIGO = t.REFSALATUAL ")
                        .append(" WHERE t.EMPRESA = :entidadeId ")
                        .append(" AND ((t.SITUACAO = '1' and t.DTADMISSAO <= :dataFinal) or (t.DTADMISSAO between :dataInicial and :dataFinal)) ")
                        .append(" AND ((:pontoWebAutorizado IS NULL) OR ((:pontoWebAutorizado IS NOT NULL) AND (COALESCE(t.PONTO_WEB_AUTORIZADO, 'N') = :pontoWebAutorizado))) ")
                        .append(" ORDER BY t.REGISTRO")
                        .toString();

                // Both dates are bound because dataFinal appears in both halves of the admission
                // filter and dataInicial only in the BETWEEN.
                List<Object[]> list = em.createNativeQuery(GET_ATIVOS_BY_ENTIDADE_NO_PERIODO_NATIVO)
                        .setParameter("entidadeId", entidade).setParameter("dataInicial", dataInicial).setParameter("dataFinal", dataFinal)
                        .setParameter("pontoWebAutorizado", pontoWebAutorizado != null ? (pontoWebAutorizado == true ? "S" : "N") : pontoWebAutorizado)
                        .setMaxResults(maxResult).setFirstResult(startPosition).getResultList();

                // Same positional mapping as the entity listing, since the select list has the
                // same layout.
                return castList(list, camposUsuario, colunas.size());
            } else {
                return this.getAtivosByEntidadeWithPeriod(entidade, dataInicial, dataFinal, startPosition, maxResult, pontoWebAutorizado);
            }
        } else {
             return this.getAtivosByEntidadeWithPeriod(entidade, dataInicial, dataFinal, startPosition, maxResult, pontoWebAutorizado);
        }
        
        
    }

    /**
     * Same "S"-versus-anything-else choice as the entity variant, with the period bounds added.
     */
    public List<TrabalhadorWebserviceMiniVo> getAtivosByEntidadeWithPeriodEfetivadosEstagioProbatorio(String entidade, Date dataInicial, Date dataFinal, Integer startPosition, Integer maxResult, String efetivadoEstagioProbatorio) {
        if (maxResult > 200) {
            throw new IllegalArgumentException("Máximo de registros permitidos por página é 200.");
        }

        if (efetivadoEstagioProbatorio.equalsIgnoreCase("S")) {
            return em.createQuery(TrabalhadorWebserviceMiniVo.TrabalhadorWebserviceMiniVoSql.GET_ATIVOS_BY_ENTIDADE_NO_PERIODO_EFETIVADOS_ESTAGIO_PROBATORIO_S)
                    .setParameter("entidadeId", entidade).setParameter("dataInicial", dataInicial).setParameter("dataFinal", dataFinal)
                    .setMaxResults(maxResult).setFirstResult(startPosition).getResultList();
        } else {
            return em.createQuery(TrabalhadorWebserviceMiniVo.TrabalhadorWebserviceMiniVoSql.GET_ATIVOS_BY_ENTIDADE_NO_PERIODO_EFETIVADOS_ESTAGIO_PROBATORIO_N)
                    .setParameter("entidadeId", entidade).setParameter("dataInicial", dataInicial).setParameter("dataFinal", dataFinal)
                    .setMaxResults(maxResult).setFirstResult(startPosition).getResultList();
        }
    }

    /**
     * Combines period bounds, matricula and contrato with the S/N query choice; the 200-row guard
     * runs first.
     */
    public List<TrabalhadorWebserviceMiniVo> getAtivosByEntidadeWithPeriodEfetivadosEstagioProbatorioMatriculaContrato(String entidade, Date dataInicial, Date dataFinal, Integer startPosition, Integer maxResult, String efetivadoEstagioProbatorio, Integer matricula, Short contrato) {
        if (maxResult > 200) {
            throw new IllegalArgumentException("Máximo de registros permitidos por página é 200.");
        }

        if (efetivadoEstagioProbatorio.equalsIgnoreCase("S")) {
            return em.createQuery(TrabalhadorWebserviceMiniVo.TrabalhadorWebserviceMiniVoSql.GET_ATIVOS_BY_ENTIDADE_NO_PERIODO_EFETIVADOS_ESTAGIO_PROBATORIO_S_MATRICULA_CONTRATO)
                    .setParameter("entidadeId", entidade).setParameter("dataInicial", dataInicial).setParameter("dataFinal", dataFinal)
                    .setParameter("matricula", matricula).setParameter("contrato", contrato)
                    .setMaxResults(maxResult).setFirstResult(startPosition).getResultList();
        } else {
            return em.createQuery(TrabalhadorWebserviceMiniVo.TrabalhadorWebserviceMiniVoSql.GET_ATIVOS_BY_ENTIDADE_NO_PERIODO_EFETIVADOS_ESTAGIO_PROBATORIO_N_MATRICULA_CONTRATO)
                    .setParameter("entidadeId", entidade).setParameter("dataInicial", dataInicial).setParameter("dataFinal", dataFinal)
                    .setParameter("matricula", matricula).setParameter("contrato", contrato)
                    .setMaxResults(maxResult).setFirstResult(startPosition).getResultList();
        }
    }

    /**
     * Returns change records for the entity within the period, from the TrabalhadorAlteradoVo JPQL
     * constant, without paging.
     */
    public List<TrabalhadorAlteradoVo> getAlteradosBy(String entidadeCodigo, Date dataInicial, Date dataFinal) {
        return em.createQuery(TrabalhadorAlteradoVo.TrabalhadorAlteradoVoSql.GET_ALTERADOS_BY_ENTIDADE_NO_PERIODO)
                .setParameter("entidadeCodigo", entidadeCodigo).setParameter("dataInicial", dataInicial).setParameter("dataFinal", dataFinal)
                .getResultList();
    }

    /**
     * PIS-keyed counterpart of the change lookup, also unpaged.
     */
    public List<TrabalhadorAlteradoVo> getAlteradosByPisWithPeriod(String pis, Date dataInicial, Date dataFinal) {
        return em.createQuery(TrabalhadorAlteradoVo.TrabalhadorAlteradoVoSql.GET_ALTERADOS_BY_PIS_NO_PERIODO)
                .setParameter("pis", pis).setParameter("dataInicial", dataInicial).setParameter("dataFinal", dataFinal)
                .getResultList();
    }

    /**
     * JPQL navigating the embedded documentosPessoais path; DISTINCT removes duplicate PIS values
     * shared by several worker rows.
     */
    public List<String> getPisList() {
        final StringBuilder sb = new StringBuilder(" SELECT DISTINCT(t.documentosPessoais.pis) ");
        sb.append(" FROM Trabalhador t ");
        // Excludes both null and empty PIS values so callers receive only non-blank strings.
        sb.append(" WHERE t.documentosPessoais.pis is not null  ");
        sb.append(" AND t.documentosPessoais.pis <> '' ");

        return em.createQuery(sb.toString()).getResultList();
    }
    
    /**
     * Maps a native "S"/"N" column to Boolean.
     */
    private Boolean parseBooleanValue (Object value) {
        // String.valueOf turns null into "null", so the null check never fails and only an exact
        // "S" yields true; "s", "N" and null all give false.
        String valueString = String.valueOf(value);
        return valueString != null && valueString.equals("S");
    }
    
    /**
     * Converts one trailing native value to the string kept in the user-field map.
     */
    private String parseObjectValue(Object value) {
        try {
            if (value == null)
                return null;

            // java.sql.Date is rebuilt as java.util.Date from its millisecond value and formatted
            // by SIPDateUtil.
            if (value instanceof java.sql.Date) {
                return SIPDateUtil.toString(new Date(((java.sql.Date) value).getTime()));
            } else if (value instanceof java.lang.Double) {
                return String.valueOf(value);
            }
            // Any other non-String type, such as an Integer 5, fails this cast and is caught
            // below, giving "5" through String.valueOf.
            return (String) value;
        } catch (Exception e) {
            return String.valueOf(value);
        }
    }

    /**
     * Builds one VO per native row; positions 0 to 37 must follow CAMPOS_NATIVOS exactly, and a
     * wrong type at any position raises ClassCastException for the whole call.
     */
    private List<TrabalhadorWebserviceMiniVo> castList (List<Object[]> list, List<String> camposUsuario, int sizeColunas) {
        List<TrabalhadorWebserviceMiniVo> trabalhadores = new ArrayList<>();

        for (Object[] item : list) {
            // Position 17 arrives as a Character and is turned into a String; positions 26, 27, 29
            // and 34 are "S" flags, and 30 and 31 are resolved through CargoNatureza.get.
            TrabalhadorWebserviceMiniVo trabalhador = new TrabalhadorWebserviceMiniVo(
                    (String) item[0], (Integer) item[1], (Short) item[2], (String) item[3], (String) item[4], (String) item[5],
                    (Date) item[6], (Date) item[7], (String) item[8], (String) item[9], (String) item[10], (String) item[11],
                    (String) item[12], (String) item[13], (String) item[14], (String) item[15], (String) item[16],
                    item[17] != null ? ((Character) item[17]).toString() : null, (String) item[18], (String) item[19], (Integer) item[20], 
                    (String) item[21], (String) item[22], (String) item[23], (String) item[24], (String) item[25],
                    parseBooleanValue(item[26]), parseBooleanValue(item[27]), (String) item[28], parseBooleanValue(item[29]), CargoNatureza.get((String)item[30]),
                    CargoNatureza.get((String)item[31]), (Short)item[32], (String)item[33], parseBooleanValue(item[34]),
                    (String)item[35], (String)item[36], (BigDecimal)item[37]);

            // user-defined columns follow the native columns at the end of each row
            Map<String, String> mapCamposUsuario = new HashMap<>();
                    // The first user column sits at sizeColunas minus the user count; with 41
                    // columns and 3 user fields that is item[38], so the field at index 1 reads
                    // item[39]. indexOf returns the first match, so duplicate names map to the
                    // same value.
                    for (String campo : camposUsuario) {
                        // Removing "t." turns aliased expressions into bare column names for the
                        // map keys; the unaliased SMA names stay unchanged.
                        mapCamposUsuario.put(campo.replace("t.", ""),
                                parseObjectValue(item[(sizeColunas - camposUsuario.size()) + camposUsuario.indexOf(campo)]));
                    }
            // Every VO gets its own map, even when all its user columns are null.
            trabalhador.setCamposUsuario(mapCamposUsuario);
            trabalhadores.add(trabalhador);
        }

        // An empty result set yields an empty list, not null.
        return trabalhadores;
    }
}
