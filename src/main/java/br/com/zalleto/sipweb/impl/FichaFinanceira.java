/*
 * Produces a contract's financial statement for a date range as FichaFinanceiraEventoVo rows:
 * monthly sums per event from Movimento, plus three monthly total rows (proventos, descontos,
 * líquido) from Bases. The JPQL is built from string lists. fields holds the
 * constructor-expression select items, and groupby holds a copy of its non-aggregate items. The
 * total queries overwrite slots of both lists in place before each run. getFichaFinanceira fixes
 * the required order: events, then prepareSelectBases, then the three totals, then the sort.
 * Because this state is mutated and selectBases only grows, an instance serves a single call.
 */
package br.com.zalleto.sipweb.impl;

import br.com.zalleto.sip.persistence.entity.EventoClassificacao;
import br.com.zalleto.sip.persistence.entity.EventoNatureza;
import br.com.zalleto.sip.persistence.entity.ReferenciaTipo;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sipweb.vo.FichaFinanceiraEventoVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

class FichaFinanceira {

    /**
     * Positions within groupby, which starts at fields[1], so each groupby position equals the
     * fields position minus one; 3 is where natureza sits there.
     */
    private static final int INDEX_OF_NATUREZA_GROUPBY = 3;
    private static final int INDEX_OF_CODIGO = NumberUtils.INTEGER_ONE;
    private static final int INDEX_OF_NATUREZA = 4;
    private static final int INDEX_OF_NOME = 9;
    private static final int INDEX_OF_VALOR = 10;
    private static final int INDEX_OF_QUANTIDADE = 11;
    /**
     * Holds 12 entries once built: the constructor opening, code, ano, mes, natureza, four pieces
     * of the month-label CASE, the event name, and the two SUMs.
     */
    private List<String> fields = new ArrayList<String>(8);
    /**
     * A separate copy of fields[1..9], so assigning into fields never changes it; the total
     * queries must update both lists.
     */
    private List<String> groupby = new ArrayList<String>(6);
    /**
     * The FROM/WHERE/GROUP BY text shared by the three total queries, filled once by
     * prepareSelectBases.
     */
    private List<String> selectBases = new ArrayList<String>(6);
    private Trabalhador contrato;
    private Date periodoInicio;
    private Date periodoFim;
    private EntityManager em;

    public FichaFinanceira(Trabalhador contrato, Date periodoInicio, Date periodoFim, EntityManager em) {
        this.contrato = contrato;
        this.periodoInicio = periodoInicio;
        this.periodoFim = periodoFim;
        this.em = em;

        fields.add("SELECT new br.com.zalleto.sipweb.vo.FichaFinanceiraEventoVo(");
        fields.add("m.evento.eventoPK.codigo,");
        fields.add("m.referencia.mes.mesPK.ano,");
        // A FECHAMENTO_13 reference is reported with mes '13', so a 13th-salary closing gets its
        // own column apart from the real month it belongs to.
        fields.add("CASE WHEN (m.referencia.tipo = '" + ReferenciaTipo.FECHAMENTO_13.getCodigo() + "') THEN '13' ELSE m.referencia.mes.mesPK.mes END,");
        fields.add("m.evento.natureza,");
        // Month label: the two 13th-salary reference types get a text naming the real month, and
        // the rest use the month name.
        fields.add("CASE m.referencia.tipo");
        fields.add("WHEN '" + ReferenciaTipo.FECHAMENTO_13.getCodigo() + "' THEN CONCAT('13º Salário (',m.referencia.mes.mesPK.mes,')')");
        fields.add("WHEN '" + ReferenciaTipo.ADIAMENTO_13.getCodigo() + "' THEN CONCAT('13º Sal.Ad.(',m.referencia.mes.mesPK.mes,')')");
        fields.add("ELSE m.referencia.mes.meses.nome END, ");
        fields.add("m.evento.nome ");
        fields.add(",SUM(m.valor) ");
        fields.add(",SUM(m.quantidade)) ");
        // subList(1, size - 2) takes fields[1..9], from the code item through the event name,
        // skipping the constructor opening and both SUMs. The name item has no trailing comma, so
        // the GROUP BY list ends cleanly when appended last.
        groupby.addAll(fields.subList(INDEX_OF_CODIGO, fields.size() - 2));

    }

    /**
     * The order below is required, since each helper rewrites shared list slots the later queries
     * depend on.
     */
    public List<FichaFinanceiraEventoVo> getFichaFinanceira() {
        List<FichaFinanceiraEventoVo> fichas = getEventos();

        // Must come after getEventos, because it replaces natureza with the literal 'B' in both
        // fields and groupby.
        prepareSelectBases();
        fichas.addAll(getTotalProventos());
        fichas.addAll(getTotalDescontos());
        fichas.addAll(getLiquido());

        ordenaFichaFinanceira(fichas);

        return fichas;
    }

    /**
     * Sums Movimento values per event and month for the contract. Only closed references
     * (encerrado 'S') flagged sipweb are included, and complementary payroll references are
     * excluded.
     */
    private List<FichaFinanceiraEventoVo> getEventos() {
        List<String> selectMovimento = new ArrayList<String>(30);
        selectMovimento.addAll(fields);

        selectMovimento.add("FROM Movimento m");
        selectMovimento.add("WHERE m.trabalhador = :contrato");
        selectMovimento.add("  AND m.referencia.primeiroDia >= :periodoInicio");
        selectMovimento.add("  AND m.referencia.ultimoDia <= :periodoFim");
        selectMovimento.add("  AND m.referencia.tipo <> '" + ReferenciaTipo.FOLHA_COMPLEMENTAR.getCodigo() + "'");
        selectMovimento.add("  AND m.referencia.encerrado = 'S'");
        selectMovimento.add("  AND m.referencia.sipweb = 'S'");
        // Leaves out VANTAGEM events and four classifications, so those never appear as event
        // rows.
        selectMovimento.add("  and m.evento.natureza <> '" + EventoNatureza.VANTAGEM + "'");
        selectMovimento.add("  and m.classificacao not in ("
                + "'" + EventoClassificacao.INDICADOR.getId() + "',");
        selectMovimento.add("                              '" + EventoClassificacao.BASE_CALCULO.getId() + "',");
        selectMovimento.add("                              '" + EventoClassificacao.CESTA_BASICA.getId() + "',");
        selectMovimento.add("                              '" + EventoClassificacao.FALTA_ABONADA.getId() + "')");
        selectMovimento.add("GROUP BY ");
        selectMovimento.addAll(groupby);

        // Items are joined with newlines, which JPQL treats as whitespace; every group-by item
        // comes from the same strings as the select items.
        TypedQuery<FichaFinanceiraEventoVo> query = em.createQuery(StringUtils.join(selectMovimento, "\n"), FichaFinanceiraEventoVo.class);
        query.setParameter("contrato", contrato);
        query.setParameter("periodoInicio", periodoInicio);
        query.setParameter("periodoFim", periodoFim);
        List<FichaFinanceiraEventoVo> eventos = query.getResultList();
        // Appends placeholder rows so every event appears in every month present in the result.
        preencheEventosNulos(eventos);
        return eventos;
    }

    /**
     * If event A appears only in month 01 and event B only in month 02, this adds A/02 and B/01.
     * Keys are plain string concatenations of code, ano and mes. The first row seen for an event
     * supplies its natureza and name, and the first row seen for a month supplies its label.
     * Placeholders leave valor and quantidade unset.
     */
    private void preencheEventosNulos(List<FichaFinanceiraEventoVo> eventos) {
        Map<String, FichaFinanceiraEventoVo> eventosDistinct = new HashMap<String, FichaFinanceiraEventoVo>(eventos.size());
        Map<String, FichaFinanceiraEventoVo> mesesDistinct = new HashMap<String, FichaFinanceiraEventoVo>(eventos.size());
        Map<String, FichaFinanceiraEventoVo> eventosMap = new HashMap<String, FichaFinanceiraEventoVo>(eventos.size());
        for (FichaFinanceiraEventoVo i : eventos) {
            if (!eventosDistinct.containsKey(i.getCodEvento())) {
                eventosDistinct.put(i.getCodEvento(), i);
            }
            if (!mesesDistinct.containsKey(i.getAno() + i.getMes())) {
                mesesDistinct.put(i.getAno() + i.getMes(), i);
            }
            eventosMap.put(i.getCodEvento() + i.getAno() + i.getMes(), i);
        }
        for (Map.Entry<String, FichaFinanceiraEventoVo> eventoDistinct : eventosDistinct.entrySet()) {
            for (Map.Entry<String, FichaFinanceiraEventoVo> mesDistinct : mesesDistinct.entrySet()) {
                if (!eventosMap.containsKey(eventoDistinct.getKey() + mesDistinct.getKey())) {
                    FichaFinanceiraEventoVo newEvento = new FichaFinanceiraEventoVo();
                    newEvento.setAno(mesDistinct.getValue().getAno());
                    newEvento.setCodEvento(eventoDistinct.getValue().getCodEvento());
                    newEvento.setMes(mesDistinct.getValue().getMes());
                    newEvento.setNatureza(eventoDistinct.getValue().getNatureza());
                    newEvento.setNomeEvento(eventoDistinct.getValue().getNomeEvento());
                    newEvento.setNomeMes(mesDistinct.getValue().getNomeMes());
                    eventosMap.put(eventoDistinct.getKey() + mesDistinct.getKey(), newEvento);
                    // The loops walk the maps rather than eventos, so appending to the list here
                    // does not disturb iteration.
                    eventos.add(newEvento);
                }
            }
        }
    }

    /**
     * Besides complementary payroll, the totals also exclude salary-advance references. The text
     * ends with "GROUP BY " so groupby can be appended right after it. Each call appends again,
     * which is why it runs once per instance.
     */
    private void prepareSelectBases() {
        fields.set(INDEX_OF_NATUREZA, "'B',");
        groupby.set(INDEX_OF_NATUREZA_GROUPBY, "'B',");

        selectBases.add("FROM Bases m");
        selectBases.add("WHERE m.trabalhador = :contrato");
        selectBases.add("  AND m.referencia.primeiroDia >= :periodoInicio");
        selectBases.add("  AND m.referencia.ultimoDia <= :periodoFim");
        selectBases.add("  AND m.referencia.tipo NOT IN ("
                + "'" + ReferenciaTipo.FOLHA_COMPLEMENTAR.getCodigo() + "', "
                + "'" + ReferenciaTipo.ADIAMENTO_SALARIO.getCodigo() + "')");
        selectBases.add("  AND m.referencia.encerrado = 'S'");
        selectBases.add("  AND m.referencia.sipweb = 'S'");
        selectBases.add("GROUP BY ");
    }

    /**
     * Overwrites code, name, value and quantity with the proventos versions. The matching groupby
     * slots 0 and 8 get the same literals, replacing the Movimento-style code and name expressions
     * copied there. The result has one row per ano/mes/label group, with code '1000'.
     */
    private List<FichaFinanceiraEventoVo> getTotalProventos() {
        fields.set(INDEX_OF_CODIGO, "'1000',");
        fields.set(INDEX_OF_NOME, "'TOTAL DE PROVENTOS' ");
        fields.set(INDEX_OF_VALOR, ", SUM(m.totalProventos) ");
        fields.set(INDEX_OF_QUANTIDADE, ", SUM(m.qtdHorasExtras)) ");

        groupby.set(INDEX_OF_CODIGO - 1, fields.get(INDEX_OF_CODIGO));
        groupby.set(INDEX_OF_NOME - 1, fields.get(INDEX_OF_NOME));

        List<String> select = new ArrayList<String>(30);
        select.addAll(fields);
        select.addAll(selectBases);
        select.addAll(groupby);

        TypedQuery<FichaFinanceiraEventoVo> query = em.createQuery(StringUtils.join(select, "\n"), FichaFinanceiraEventoVo.class);
        query.setParameter("contrato", contrato);
        query.setParameter("periodoInicio", periodoInicio);
        query.setParameter("periodoFim", periodoFim);

        return query.getResultList();
    }

    /**
     * With totalDescontos 500 and valorAdtoSalario 200, the row carries 300, so the salary advance
     * is not reported as a deduction. Code '2000'.
     */
    private List<FichaFinanceiraEventoVo> getTotalDescontos() {
        fields.set(INDEX_OF_CODIGO, "'2000',");
        fields.set(INDEX_OF_NOME, "'TOTAL DE DESCONTOS' ");
        fields.set(INDEX_OF_VALOR, ", SUM(m.totalDescontos - m.valorAdtoSalario) ");
        fields.set(INDEX_OF_QUANTIDADE, ", SUM(m.qtdHorasExtras)) ");

        groupby.set(INDEX_OF_CODIGO - 1, fields.get(INDEX_OF_CODIGO));
        groupby.set(INDEX_OF_NOME - 1, fields.get(INDEX_OF_NOME));

        List<String> select = new ArrayList<String>(30);
        select.addAll(fields);
        select.addAll(selectBases);
        select.addAll(groupby);

        TypedQuery<FichaFinanceiraEventoVo> query = em.createQuery(StringUtils.join(select, "\n"), FichaFinanceiraEventoVo.class);
        query.setParameter("contrato", contrato);
        query.setParameter("periodoInicio", periodoInicio);
        query.setParameter("periodoFim", periodoFim);

        return query.getResultList();
    }

    /**
     * With liquido 1500 and valorAdtoSalario 200, the row carries 1700, adding the advance back
     * into the net amount. Code '3000'.
     */
    private List<FichaFinanceiraEventoVo> getLiquido() {
        fields.set(INDEX_OF_CODIGO, "'3000',");
        fields.set(INDEX_OF_NOME, "'LIQUIDO' ");
        fields.set(INDEX_OF_VALOR, ", SUM(m.liquido + m.valorAdtoSalario) ");
        fields.set(INDEX_OF_QUANTIDADE, ", SUM(m.qtdHorasExtras)) ");

        groupby.set(INDEX_OF_CODIGO - 1, fields.get(INDEX_OF_CODIGO));
        groupby.set(INDEX_OF_NOME - 1, fields.get(INDEX_OF_NOME));

        List<String> select = new ArrayList<String>(30);
        select.addAll(fields);
        select.addAll(selectBases);
        select.addAll(groupby);

        TypedQuery<FichaFinanceiraEventoVo> query = em.createQuery(StringUtils.join(select, "\n"), FichaFinanceiraEventoVo.class);
        query.setParameter("contrato", contrato);
        query.setParameter("periodoInicio", periodoInicio);
        query.setParameter("periodoFim", periodoFim);

        return query.getResultList();
    }

    /**
     * Sorts by natureza descending, then by code, ano and mes ascending. All totals share natureza
     * 'B', so within them every '1000' row precedes every '2000' row, and those precede every
     * '3000' row.
     */
    private void ordenaFichaFinanceira(List<FichaFinanceiraEventoVo> fichaFinanceira) {
        Collections.sort(fichaFinanceira, new Comparator<FichaFinanceiraEventoVo>() {
            @Override
            public int compare(final FichaFinanceiraEventoVo left, final FichaFinanceiraEventoVo right) {
                // The swapped return values make natureza descending while the later keys stay
                // ascending.
                if (left.getNatureza().compareTo(right.getNatureza()) > 0) {
                    return -1;
                }
                if (left.getNatureza().compareTo(right.getNatureza()) < 0) {
                    return 1;
                }
                if (left.getCodEvento().compareTo(right.getCodEvento()) > 0) {
                    return 1;
                }
                if (left.getCodEvento().compareTo(right.getCodEvento()) < 0) {
                    return -1;
                }
                if (left.getAno().compareTo(right.getAno()) > 0) {
                    return 1;
                }
                if (left.getAno().compareTo(right.getAno()) < 0) {
                    return -1;
                }
                if (left.getMes().compareTo(right.getMes()) > 0) {
                    return 1;
                }
                if (left.getMes().compareTo(right.getMes()) < 0) {
                    return -1;
                }

                return 0;
            }
        });
    }

}
