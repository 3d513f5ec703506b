/*
 * Builds the monthly leave (afastamento) CSV by writing three kinds of rows, in order, to one
 * printer. Type 10 rows cover leaves that start in the reference period. Type 20 rows cover return
 * dates moved in change-log entries of the reporting month. Type 30 rows cover leaves that end in
 * the period but began outside it. Each section runs its own JPQL query, and all three share
 * entity, situation, cause-code, retirement and institute filters. Field errors from type 10 rows
 * are gathered and thrown together after the type 20 rows are written, which stops the type 30
 * rows; if no row is written at all, the file holds a declaration of inexistence instead.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg.mg_2021;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.commons.util.SIPUtil;
import br.com.zalleto.sip.persistence.entity.EntidadeTipo;
import br.com.zalleto.sip.persistence.entity.Siplog;
import br.com.zalleto.sip.persistence.entity.TipoAfastamentoTceMg;
import br.com.zalleto.sip.persistence.vo.AfastamentoTceMgVo;
import br.com.zalleto.sip.persistence.vo.TceMgParameters;
import br.com.zalleto.sipweb.api.tribunal.mg.WriterDeclaracaoInexistenciaService;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2021.FileAfastamentoTceMg2021Service;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;

import org.apache.commons.csv.CSVPrinter;

/**
 * Runs with NOT_SUPPORTED, so every query below executes outside any container transaction.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class FileAfastamentoTceMg2021ServiceImpl
        implements FileAfastamentoTceMg2021Service {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    /**
     * Record code for rows from the period query; change rows use 20 and return rows use 30.
     */
    private static final String TIPO_REGISTRO_CADASTRO = "10";

    /**
     * Helper for printer creation, date formatting and field derivation, created per bean instance
     * rather than injected.
     */
    private final TceMg2021ServiceUtil util = new TceMg2021ServiceUtil();

    @EJB
    private WriterDeclaracaoInexistenciaService writerDeclaracaoInexistenciaService;

    @Override
    public File generate(TceMgParameters parameters) throws IOException, BusinessExceptionList {
        File file = SIPUtil.createTempFile("AFAST.csv");

        try (CSVPrinter printer = util.createCsvPrinter(file)) {
            List<BusinessException> exceptions = new LinkedList<>();

            // Type 10 errors are caught here instead of propagating, so the type 20 rows are still
            // written before the combined list is raised.
            try {
                writeAfastamentos(parameters, printer);
            } catch (BusinessExceptionList bel) {
                exceptions.addAll(bel.getExceptions());
            }
            writeChangesOnAfastamentos(parameters, printer);

            // Any type 10 error aborts before the type 30 rows, and the file is then not returned;
            // the try-with-resources still closes the printer.
            if (!exceptions.isEmpty())
                throw new BusinessExceptionList(exceptions);

            writeRetornosOfAfastamentos(parameters, printer);
            // Every section flushes after each row, so a zero length here means no section
            // produced a row, and the declaration goes through the same printer.
            if (file.length() == 0) {
                writerDeclaracaoInexistenciaService.write(printer);
            }
        }

        return file;
    }

    /**
     * Writes one type 10 row per leave: code 10, registration, movement id, start date, return
     * date, TCE leave type and a description. A failing field is collected and left out of its row
     * rather than ending the loop, so every leave is visited, and all collected errors are thrown
     * together at the end.
     */
    public void writeAfastamentos(TceMgParameters parameters, CSVPrinter printer) throws IOException, BusinessExceptionList {
        List<BusinessException> exceptions = new LinkedList<>();

        List<AfastamentoTceMgVo> afastamentos = findAfastamentos(parameters);

        for (AfastamentoTceMgVo vo : afastamentos) {

            printer.print(TIPO_REGISTRO_CADASTRO);
            // The TCE registration is preferred; the internal registration is used only when it is
            // null.
            printer.print(vo.getRegistroTce() == null ? vo.getRegistro() : vo.getRegistroTce());
            printer.print(vo.getMovimentoSefipId());

            try {
                printer.print(util.getDataInicioAfastamento(vo));
            } catch (BusinessException e) {
                exceptions.add(e);
            }

            try {
                printer.print(util.getDataRetornoAfastamento(vo, parameters));
            } catch (BusinessException e) {
                exceptions.add(e);
            }

            try {
                printer.print(util.getTipoAfastamento(vo));
            } catch (BusinessException e) {
                exceptions.add(e);
            }

            // Only code 99 gets the description "Outros"; every other type, including null, writes
            // a single space so the column is still present.
            if ((vo.getTipoafastamento() != null) && vo.getTipoafastamento().equals("99")) {
                printer.print("Outros");
            } else {
                printer.print(" ");
            }
            // Flushing per row is what lets the length check in generate see rows as soon as they
            // are written.
            printer.println();
            printer.flush();
        }

        if (exceptions.size() > 0)
            throw new BusinessExceptionList(exceptions);
    }

    /**
     * Selects leaves of the entity whose start date falls in the reference period, plus leaves
     * that began before 01.01.2021 and were still running on that day, but the latter only when
     * isCargaInicial is true. Inner joins drop movements without an afastamento code.
     * Previdenciary table 1 allows cause codes 91 to 94, 96 and 97, while table 2 allows only 96
     * and 97; because vi is tested in the where clause, workers without a vinculo are excluded
     * despite the left join.
     */
    public List<AfastamentoTceMgVo> findAfastamentos(TceMgParameters parameters) {
        String className = AfastamentoTceMgVo.class.getName();

        String jpql = new StringBuilder()
                .append("select new ").append(className).append("(ms.id as movimentoSefipId, ")
                .append("t.trabalhadorPK.registro as registro, ")
                .append("ca.tipoAfastamentoTceMg as tipoAfastamentoTce, ")
                .append("ms.dataInicio as dataInicio, ")
                .append("ms.dataFim as dataFim, ")
                .append("tcet.registroTce as registroTce) ")
                .append("from Trabalhador t ")
                .append("join t.movimentoSefipList ms ")
                .append("join ms.codigoAfastamento ca ")
                .append("left join t.sipMgTrabalhador tcet ")
                .append("left join ms.codigoMovimentoSefipSaida cmss ")
                .append("left join t.vinculo vi ")
                .append("where t.entidade.codigo = :entidadeCodigo ")
                .append("and t.situacao not in ('6', '2') ")
                .append("and (")
                .append("   (ms.dataInicio between :dataInicio and :dataFim) ")
                .append("   or ")
                .append("   (ms.dataInicio < '01.01.2021' and ms.dataFim >= '01.01.2021' and true = :isCargaInicial)")
                .append(")")
                .append("and ((vi.tabelaPrevidenciaria = '1' and ")
                .append("ms.causaCodigo IN ('91', '92', '93', '94', '96', '97')) ")
                .append("or (vi.tabelaPrevidenciaria = '2' and ")
                .append("ms.causaCodigo IN ('96', '97'))) ")
                .append("and (cmss.codigo is null or cmss.codigo <> 'P3') ")
                .append("and (t.aposentado = false ")
                .append("   or ")
                .append("   t.aposentado is null) ")
                .append("and ((t.entidade.tipo = :instituto and t.funcionarioRpps = true) ")
                .append(" or t.entidade.tipo <> :instituto) ")
                .toString();

        // Workers are also limited to situations other than 6 and 2, an exit code that is not P3,
        // and aposentado false or null. For entities of type PREVIDENCIA_MUNICIPAL only RPPS
        // workers qualify.
        return em.createQuery(jpql, AfastamentoTceMgVo.class)
                .setParameter("entidadeCodigo", parameters.getEntidade().getCodigo())
                .setParameter("dataInicio", parameters.getDataInicioReferencia())
                .setParameter("dataFim", parameters.getDataFimReferencia())
                .setParameter("isCargaInicial", parameters.isCargaInicial())
                .setParameter("instituto", EntidadeTipo.PREVIDENCIA_MUNICIPAL)
                .getResultList();
    }

    /**
     * Emits type 20 rows for change-log entries that moved a leave's return date. A row is written
     * only when the leave now returns in the reporting month and year and its 2021 type is not
     * medical leave, INSS or other.
     */
    public void writeChangesOnAfastamentos(TceMgParameters parameters, CSVPrinter printer) throws IOException {
        final String TIPO_REGISTRO = "20";

        for (Siplog log : getLogAlteracaoDataRetornoAfastamento(parameters)) {

            // Takes the movement id from text such as ITEM=1234; a log without it is skipped.
            final String movimentoSefipIdRegex = "ITEM=([\\d+]+)";
            final Matcher movimentoSefipIdMatcher = util.getMatcher(movimentoSefipIdRegex, log.getText());

            if (!movimentoSefipIdMatcher.find())
                continue;

            final String movimentoSefipId = movimentoSefipIdMatcher.group(1);
            // Re-checks the leave against the usual filters; null means it no longer qualifies and
            // no row is written.
            final AfastamentoTceMgVo vo = findAfastamentoForChanges(Integer.valueOf(movimentoSefipId), parameters.getEntidade().getCodigo());

            int mesRetorno = 0;
            if (vo != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(vo.getDataRetorno());
                // Calendar.MONTH is zero-based, so a return on 10 March gives 2 and the increment
                // makes it 3. A return in a year other than parameters.getAno() resets the value
                // to 0.
                mesRetorno = calendar.get(Calendar.MONTH);
                mesRetorno++;
                if (!Integer.valueOf(parameters.getAno()).equals(calendar.get(Calendar.YEAR)))
                    mesRetorno = 0;
            }

            if (vo != null && mesRetorno == parameters.getMes().getCodigoInt()) {

                // Expects text shaped like "DTALTA -> Velho=dd/mm/yyyy -> Novo=dd/mm/yyyy". Group
                // 2 is the new date, so "15/03/2021" is written as "15032021" once the slashes are
                // stripped.
                final String regex = "DTALTA -> Velho=(..\\/..\\/....) -> Novo=(..\\/..\\/....)";
                Matcher matcher = util.getMatcher(regex, log.getText());

                if (matcher.find()) {
                    String dataAntecipada = matcher.group(2);

                    if (vo.getTipoAfastamentoEnumBy(2021) != TipoAfastamentoTceMg.LICENCA_MEDICA
                            && vo.getTipoAfastamentoEnumBy(2021) != TipoAfastamentoTceMg.INSS
                            && vo.getTipoAfastamentoEnumBy(2021) != TipoAfastamentoTceMg.OUTROS) {
                        printer.print(TIPO_REGISTRO);
                        printer.print(vo.getRegistroTce() == null ? vo.getRegistro() : vo.getRegistroTce());
                        printer.print(vo.getMovimentoSefipId());
                        printer.print(dataAntecipada.replace("/", ""));
                        printer.println();
                        printer.flush();
                    }
                }
            }
        }
    }

    /**
     * Reads change-log entries with tableId 23 and action 1 dated in the reporting year and month;
     * the month code string is parsed to an int for the EXTRACT comparison.
     */
    public List<Siplog> getLogAlteracaoDataRetornoAfastamento(TceMgParameters parameters) {
        String ql = "select s FROM Siplog s "
                + "where s.tableId = 23 "
                + "and s.action = 1 "
                + "and EXTRACT (YEAR FROM s.date) = :ano "
                + "AND EXTRACT (MONTH FROM s.date) = :mes ";

        return em.createQuery(ql, Siplog.class)
                .setParameter("ano", Integer.valueOf(parameters.getAno()))
                .setParameter("mes", Integer.valueOf(parameters.getMes().getCodigo()))
                .getResultList();
    }

    /**
     * Looks up a single leave by id, applying the same entity, vinculo and worker filters as the
     * period query. Returns null when the id no longer qualifies.
     */
    public AfastamentoTceMgVo findAfastamentoForChanges(Integer movimentoSefipId, String entidadeCodigo) {
        // Starts from the movement with left joins, yet the where clause on t and vi still drops
        // rows that lack them. Unlike the period query, no date filter applies, and registro comes
        // from the movement rather than the worker key.
        String jpql = new StringBuilder()
                .append("select new ").append(AfastamentoTceMgVo.class.getName()).append("(ms.id as movimentoSefipId, ")
                .append("ms.registro as registro, ")
                .append("ca.tipoAfastamentoTceMg as tipoAfastamentoTce, ")
                .append("ms.dataInicio as dataInicio, ")
                .append("ms.dataFim as dataFim, ")
                .append("tcet.registroTce as registroTce) ")
                .append("from MovimentoSefip ms ")
                .append("left join ms.codigoAfastamento ca ")
                .append("left join ms.trabalhador t ")
                .append("left join t.sipMgTrabalhador tcet ")
                .append("left join ms.codigoMovimentoSefipSaida cmss ")
                .append("left join t.vinculo vi ")
                .append("where ms.id = :movimentoSefipId ")
                .append("and t.entidade.codigo = :entidadeCodigo ")
                .append("and t.situacao not in ('6', '2') ")
                .append("and ((vi.tabelaPrevidenciaria = '1' and ")
                .append("ms.causaCodigo IN ('91', '92', '93', '94', '96', '97')) ")
                .append("or (vi.tabelaPrevidenciaria = '2' and ")
                .append("ms.causaCodigo IN ('96', '97'))) ")
                .append("and ms.causaCodigo IN ('91', '92', '93', '94', '96', '97') ")
                .append("and (cmss.codigo is null or cmss.codigo <> 'P3') ")
                .append("and (t.aposentado = false or t.aposentado is null) ")
                .append("and ((t.entidade.tipo = :instituto and t.funcionarioRpps = true) ")
                .append(" or t.entidade.tipo <> :instituto) ")
                .toString();

        try {
            return em.createQuery(jpql, AfastamentoTceMgVo.class)
                    .setParameter("movimentoSefipId", movimentoSefipId)
                    .setParameter("entidadeCodigo", entidadeCodigo)
                    .setParameter("instituto", EntidadeTipo.PREVIDENCIA_MUNICIPAL)
                    .getSingleResult();
        } catch (NoResultException e) {
            // Returning null lets writeChangesOnAfastamentos skip any id that fails a filter.
            return null;
        }
    }

    /**
     * Writes one type 30 row per leave: code 30, registration with the TCE fallback, movement id
     * and the return date formatted by the helper. The int 30 prints the same text as the string
     * codes used by the other sections.
     */
    private void writeRetornosOfAfastamentos(TceMgParameters parameters, CSVPrinter printer) throws IOException {
        List<AfastamentoTceMgVo> afastamentos = findAfastamentosForRetorno(parameters);

        for (AfastamentoTceMgVo vo : afastamentos) {
            final int CADASTRO_RETORNO_AFASTAMENTO = 30;

            printer.print(CADASTRO_RETORNO_AFASTAMENTO);
            printer.print(vo.getRegistroTce() == null ? vo.getRegistro() : vo.getRegistroTce());
            printer.print(vo.getMovimentoSefipId());
            printer.print(util.formatDate(vo.getDataRetorno()));
            printer.println();
            printer.flush();
        }
    }

    /**
     * Picks leaves whose end date is inside the reference period but whose start date is not,
     * which keeps them apart from the type 10 rows of the same period. Only starts from 2021 on,
     * previdenciary table 1 and TCE types 07, 08 and 99 qualify.
     */
    public List<AfastamentoTceMgVo> findAfastamentosForRetorno(TceMgParameters parameters) {
        String className = AfastamentoTceMgVo.class.getName();

        String jpql = new StringBuilder()
                .append("select new ").append(className).append("(ms.id as movimentoSefipId, ")
                .append("t.trabalhadorPK.registro as registro, ")
                .append("ca.tipoAfastamentoTceMg as tipoAfastamentoTce, ")
                .append("ms.dataInicio as dataInicio, ")
                .append("ms.dataFim as dataFim, ")
                .append("tcet.registroTce as registroTce) ")
                .append("from Trabalhador t ")
                .append("join t.movimentoSefipList ms ")
                .append("join ms.codigoAfastamento ca ")
                .append("left join t.sipMgTrabalhador tcet ")
                .append("left join ms.codigoMovimentoSefipSaida cmss ")
                .append("left join t.vinculo vi ")
                .append("where t.entidade.codigo = :entidadeCodigo ")
                .append("and vi.tabelaPrevidenciaria = '1' ")
                .append("and t.situacao not in ('6', '2') ")
                .append("and ms.dataFim between :dataInicio and :dataFim ")
                .append("and ms.dataInicio not between :dataInicio and :dataFim ")
                .append("and extract(year from ms.dataInicio) >= 2021 ")
                .append("and ca.tipoAfastamentoTceMg in ('07', '08', '99') ")
                .append("and ms.causaCodigo IN ('91', '92', '93', '94', '96', '97') ")
                .append("and (cmss.codigo is null or cmss.codigo <> 'P3') ")
                .append("and (t.aposentado = false or t.aposentado is null) ")
                .append("and ((t.entidade.tipo = :instituto and t.funcionarioRpps = true) ")
                .append(" or t.entidade.tipo <> :instituto) ")
                .toString();

        return em.createQuery(jpql, AfastamentoTceMgVo.class)
                .setParameter("entidadeCodigo", parameters.getEntidade().getCodigo())
                .setParameter("dataInicio", parameters.getDataInicioReferencia())
                .setParameter("dataFim", parameters.getDataFimReferencia())
                .setParameter("instituto", EntidadeTipo.PREVIDENCIA_MUNICIPAL)
                .getResultList();
    }
}
