/*
 * Builds and caches a JPQL aggregate query that sums movement quantities and values per event,
 * returning rows as ResumoContabilFolhaPagamentoMovimentoVo. Callers set filters through the
 * chained setters, then call buildProventos or buildDescontos. The first call, or a refresh,
 * writes the JPQL into sb, creates the Query and binds the filter parameters. Later calls reuse
 * that Query and only rebind natureza and the group-by values. buildJPQL, setDefaultParameters and
 * setGroupByParameters test the same flags, so a placeholder and its binding must change together.
 */
package br.com.zalleto.sipweb.util;

import br.com.zalleto.sip.persistence.entity.ReferenciaTipo;
import br.com.zalleto.sip.persistence.entity.SituacaoReferencia;
import br.com.zalleto.sipweb.vo.ResumoContabilFolhaPagamentoVo;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.lang3.ArrayUtils;

public class RCFPMovimentoQueryBuilder {

    private EntityManager em;
    /**
     * Cached across build calls and returned as the same instance each time, so a Query obtained
     * earlier also sees parameters bound by a later call.
     */
    private Query query;
    private StringBuilder sb;
    private String mes;
    private String ano;
    private boolean rateio;
    /**
     * Set to 'P' or 'D' by the build entry points right before build binds it.
     */
    private Character natureza;
    /**
     * Recognised names are divisao, subdivisao, unidade, vinculo and matricula; any other entry is
     * ignored.
     */
    private String[] groupBy;
    private String entidadeCodigo;
    private boolean exibirTodasEntidades;
    private boolean considerarTodoOExercicio;
    private boolean exibirEventosBaseCalculo;
    private ReferenciaTipo[] referenciasTipos;
    /**
     * Supplies the values for the recognised names in groupBy, so it must be set whenever groupBy
     * holds one of them.
     */
    private ResumoContabilFolhaPagamentoVo rcfp;

    public RCFPMovimentoQueryBuilder(EntityManager em) {
        this.em = em;
        sb = new StringBuilder();
    }

    public Query buildProventos() {
        return buildProventos(false);
    }

    public Query buildDescontos() {
        return buildDescontos(false);
    }

    public Query buildProventos(boolean refresh) {
        natureza = 'P';
        return build(refresh);
    }

    public Query buildDescontos(boolean refresh) {
        natureza = 'D';
        return build(refresh);
    }

    /**
     * JPQL and default parameters are written only on a rebuild, so setters called after the first
     * build take effect only with refresh true. For example, calling mes("02") after a build for
     * "01" still queries "01". Group-by values and natureza are rebound on every call, so a new
     * rcfp or a switch from proventos to descontos needs no refresh.
     */
    private Query build(boolean refresh) {
        if (refresh || query == null || sb.toString().isEmpty()) {
            // rebuild from scratch so a refresh does not append to the previous JPQL
            sb.setLength(0);
            buildJPQL();
            query = em.createQuery(sb.toString());
            setDefaultParameters();
        }
        setGroupByParameters();
        query.setParameter("natureza", natureza);
        return query;
    }

    /**
     * Binds only names whose placeholders buildJPQL wrote: entidadeCodigo for a single entity, mes
     * when the month is restricted, referenciasTipos when not every type is selected. JPA rejects
     * a parameter name that is absent from the query.
     */
    private void setDefaultParameters() {
        if (!exibirTodasEntidades) {
            query.setParameter("entidadeCodigo", entidadeCodigo);
        }
        if (!considerarTodoOExercicio) {
            query.setParameter("mes", this.mes);
        }
        query.setParameter("ano", this.ano);
        query.setParameter("referenciaSituacao", SituacaoReferencia.NORMAL);
        if (!ReferenciaTipo.isTodosSelecionados(referenciasTipos)) {
            query.setParameter("referenciasTipos", ReferenciaTipo.getCodigoList(referenciasTipos));
        }
    }

    /**
     * Reads the current rcfp values on each call, one parameter per recognised name, matching the
     * AND clauses buildJPQL appended for the same names.
     */
    private void setGroupByParameters() {
        if (groupBy != null && groupBy.length > 0) {
            if (ArrayUtils.contains(groupBy, "divisao")) {
                query.setParameter("divisaoCodigo", this.rcfp.getDivisaoCodigo());
            }
            if (ArrayUtils.contains(groupBy, "subdivisao")) {
                query.setParameter("subdivisaoCodigo", this.rcfp.getSubdivisaoCodigo());
            }
            if (ArrayUtils.contains(groupBy, "unidade")) {
                query.setParameter("unidadeCodigo", this.rcfp.getUnidadeCodigo());
            }
            if (ArrayUtils.contains(groupBy, "vinculo")) {
                query.setParameter("vinculoCodigo", this.rcfp.getVinculoCodigo());
            }
            if (ArrayUtils.contains(groupBy, "matricula")) {
                query.setParameter("matricula", this.rcfp.getMatricula());
            }
        }
    }

    private void buildJPQL() {
        // Projects one constructor row per group: the five non-aggregate items first, then the
        // quantity and value sums and the movement count.
        sb.append("SELECT NEW \n");
        sb.append("br.com.zalleto.sipweb.vo.");
        sb.append("ResumoContabilFolhaPagamentoMovimentoVo( \n");
        sb.append("m.eventoCodigo, \n");
        sb.append("e.nome, \n");
        sb.append("m.classificacao, \n");
        sb.append("m.classificacaoContabil, \n");
        sb.append("m.descontarDoTotalAEmpenhar, \n");
        sb.append("SUM(m.quantidade), \n");
        sb.append("SUM(m.valor), \n");
        sb.append("COUNT(m.eventoCodigo) ) \n");
        sb.append("FROM Referencia r \n");
        // rateio switches both the bases join and the movements join to their rateio lists.
        if (!rateio) {
            sb.append("LEFT JOIN r.basesList b \n");
        } else {
            sb.append("LEFT JOIN r.basesRateioList b \n");
        }
        sb.append("LEFT JOIN b.trabalhador t \n");
        if (!rateio) {
            sb.append("LEFT JOIN t.movimentoList m \n");
        } else {
            sb.append("LEFT JOIN t.movimentoRateioList m \n");
        }
        sb.append("LEFT JOIN m.evento e \n");
        sb.append("WHERE \n");
        // With all entities, the comparison with '000' replaces the entity placeholder, so no
        // entidadeCodigo is bound.
        if (exibirTodasEntidades) {
            sb.append("r.entidadeCodigo > '000' \n");
        } else {
            sb.append("r.entidadeCodigo = :entidadeCodigo \n");
        }
        sb.append("AND (m.referenciaCodigo = r.codigo) \n");
        sb.append("AND r.mes.mesPK.ano = :ano \n");
        // A null situation counts as 0 before the comparison with SituacaoReferencia.NORMAL.
        sb.append("AND COALESCE(r.situacao, 0) = :referenciaSituacao \n");
        if (!considerarTodoOExercicio) {
            sb.append("AND r.mes.mesPK.mes = :mes \n");
        }
        if (!ReferenciaTipo.isTodosSelecionados(referenciasTipos)) {
            sb.append("AND r.tipo IN (:referenciasTipos) \n");
        }
        sb.append("AND m.natureza = :natureza \n");
        // Three classification codes are excluded unless base-calculation events are requested.
        if (!exibirEventosBaseCalculo) {
            sb.append("AND m.classificacao NOT IN ('03','08','22') \n");
        }
        if (groupBy != null && groupBy.length > 0) {
            if (ArrayUtils.contains(groupBy, "divisao")) {
                sb.append("AND (b.divisaoCodigo = :divisaoCodigo)");
            }
            if (ArrayUtils.contains(groupBy, "subdivisao")) {
                sb.append("AND (b.subdivisaoCodigo = :subdivisaoCodigo)");
            }
            if (ArrayUtils.contains(groupBy, "unidade")) {
                sb.append("AND (b.unidadeCodigo = :unidadeCodigo)");
            }
            if (ArrayUtils.contains(groupBy, "vinculo")) {
                sb.append("AND (b.vinculoCodigo = :vinculoCodigo)");
            }
            if (ArrayUtils.contains(groupBy, "matricula")) {
                sb.append("AND (t.matricula = :matricula)");
            }
        }
        // Groups by the first five selected items by position and orders by the event code.
        sb.append("GROUP BY 1,2,3,4,5 \n");
        sb.append("ORDER BY 1");
    }

    /**
     * Fluent setters store one option each and return this for chaining; they do not touch a query
     * that was already built.
     */
    public RCFPMovimentoQueryBuilder rateio(boolean rateio) {
        this.rateio = rateio;
        return this;
    }

    public RCFPMovimentoQueryBuilder exibirTodasEntidades(boolean exibirTodasEntidades) {
        this.exibirTodasEntidades = exibirTodasEntidades;
        return this;
    }

    public RCFPMovimentoQueryBuilder considerarTodoOExercicio(boolean considerarTodoOExercicio) {
        this.considerarTodoOExercicio = considerarTodoOExercicio;
        return this;
    }

    public RCFPMovimentoQueryBuilder groupBy(String[] groupBy) {
        this.groupBy = groupBy;
        return this;
    }

    public RCFPMovimentoQueryBuilder referenciasTipos(ReferenciaTipo[] referenciasTipos) {
        this.referenciasTipos = referenciasTipos;
        return this;
    }

    public RCFPMovimentoQueryBuilder entidadeCodigo(String entidadeCodigo) {
        this.entidadeCodigo = entidadeCodigo;
        return this;
    }

    public RCFPMovimentoQueryBuilder mes(String mes) {
        this.mes = mes;
        return this;
    }

    public RCFPMovimentoQueryBuilder ano(String ano) {
        this.ano = ano;
        return this;
    }

    public RCFPMovimentoQueryBuilder rcfp(ResumoContabilFolhaPagamentoVo rcfp) {
        this.rcfp = rcfp;
        return this;
    }

}
