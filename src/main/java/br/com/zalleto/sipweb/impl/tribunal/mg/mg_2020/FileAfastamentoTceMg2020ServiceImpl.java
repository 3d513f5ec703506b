/*
 * Builds the monthly AFAST.csv leave export for one entity, as three kinds of rows in a fixed
 * order. Type 10 rows cover leaves that start in the reference period, or that were still open at
 * the start of 2019 when the run is an initial load. Type 20 rows come from change-log entries of
 * the month that altered a leave's end date. Type 30 rows cover returns in the period from leaves
 * that began earlier. All queries share the entity, situation, cause, exit-code, retirement and
 * pension-institute filters, and the declaration of non-existence is written only when no row
 * reached the file.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg.mg_2020;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.commons.util.SIPUtil;
import br.com.zalleto.sip.persistence.entity.EntidadeTipo;
import br.com.zalleto.sip.persistence.entity.Siplog;
import br.com.zalleto.sip.persistence.entity.TipoAfastamentoTceMg;
import br.com.zalleto.sip.persistence.vo.AfastamentoTceMgVo;
import br.com.zalleto.sip.persistence.vo.TceMgParameters;
import br.com.zalleto.sipweb.api.tribunal.mg.WriterDeclaracaoInexistenciaService;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2020.FileAfastamentoTceMg2020Service;
import br.com.zalleto.sipweb.impl.tribunal.mg.mg_2019.TceMg2019ServiceUtil;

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
 * NOT_SUPPORTED makes every call run without a container transaction, so the queries here are
 * read-only lookups. The bean serves both the 2019 and the 2020 service interface with the same
 * code.
 */
@Stateless
@TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
public class FileAfastamentoTceMg2020ServiceImpl implements FileAfastamentoTceMg2020Service,
        br.com.zalleto.sipweb.api.tribunal.mg.mg_2019.FileAfastamentoTceMg2019Service {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    private static final String TIPO_REGISTRO_CADASTRO = "10";
    /**
     * This helper supplies the CSV printer, the date and type formatting, and the regex matcher
     * used by every writer below.
     */
    private final TceMg2019ServiceUtil util = new TceMg2019ServiceUtil();

    @EJB
    private WriterDeclaracaoInexistenciaService writerDeclaracaoInexistenciaService;

    @Override
    public File generate(TceMgParameters parameters) throws IOException, BusinessExceptionList {

        final File file = SIPUtil.createTempFile("AFAST.csv");

        // Closing the printer in try-with-resources flushes and releases the file on every exit
        // path, including the BusinessExceptionList thrown below.
        try (CSVPrinter printer = util.createCsvPrinter(file)) {
            
            final List<BusinessException> exceptions = new LinkedList<>();
            // Field errors in type 10 rows are only collected here, so the type 20 rows are still
            // written before the batch of errors is raised.
            try {
                writeAfastamentos(parameters, printer);
            } catch (BusinessExceptionList el) {
                exceptions.addAll(el.getExceptions());
            }

            writeChangesOnAfastamentos(parameters, printer);
        
            // When errors were collected, the type 30 rows and the declaration are skipped and the
            // caller gets the partly written file's errors instead of the file.
            if (!exceptions.isEmpty()) {
                throw new BusinessExceptionList(exceptions);
            }

            writeRetornosOfAfastamentos(parameters, printer);

            // Every writer flushes after each row, so a length of 0 means that none of the three
            // passes produced a row.
            if (file.length() == 0) {
                writerDeclaracaoInexistenciaService.write(printer);
            }
        }
        return file;
    }

    /**
     * Writes one type 10 row per leave found by findAfastamentos. A failing date or type lookup
     * only leaves that cell out and adds its exception, which is raised as one list after all rows
     * are written.
     */
    public void writeAfastamentos(TceMgParameters parameters, CSVPrinter printer) throws IOException, BusinessExceptionList {
        final List<BusinessException> exceptions = new LinkedList<>();
        for (AfastamentoTceMgVo vo : findAfastamentos(parameters)) {
            printer.print(TIPO_REGISTRO_CADASTRO);
            // The TCE registration takes precedence, and the internal registration is used only
            // when the TCE one is null.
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

            // The last column holds "Outros" only for type code "99". Every other type, including
            // a null type, gets a single space, so each row keeps the same column count.
            if (vo.getTipoafastamento() != null && vo.getTipoafastamento().equals("99")) {
                printer.print("Outros");
            } else {
                printer.print(" ");
            }

            printer.println();
            // Flushing after each row keeps file.length() in generate in step with what has been
            // written.
            printer.flush();
        }

        if (exceptions.size() > 0) {
            throw new BusinessExceptionList(exceptions);
        }
    }

    /**
     * Selects leaves for the reference period, joined to the worker. The inner join on the leave
     * code drops movements that have no code, while the TCE worker record and the exit code are
     * optional.
     */
    public List<AfastamentoTceMgVo> findAfastamentos(TceMgParameters parameters) {
        final String className = AfastamentoTceMgVo.class.getName();

        String jpql = new StringBuilder()
        .append("select new ")
        .append(className).append("(")
        .append("ms.id as movimentoSefipId, ")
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

        .append("where t.entidade.codigo = :entidadeCodigo ")
        
        .append("and t.situacao not in ('6', '2') ")

        // Ano/mes de referência
        .append("and (").append("   (ms.dataInicio between :dataInicio and :dataFim) ")
        // ou afastamento aberto na carga inicial
        .append("   or ").append("   (ms.dataInicio < '01.01.2019' and ms.dataFim >= '01.01.2019' and true = :isCargaInicial)").append(")")
        
        .append("and ms.causaCodigo IN ('91', '92', '93', '94', '96', '97') ")
        .append("and (cmss.codigo is null or cmss.codigo <> 'P3') ")
        // Nunca enviar servidores aposentados
        .append("and (t.aposentado = false or t.aposentado is null) ")

        // Enviar servidores ativos para o instituto de previdência do município.
        .append("and ((t.entidade.tipo = :instituto and t.funcionarioRpps = true) ")
        .append(" or t.entidade.tipo <> :instituto) ")

        .toString();

        // isCargaInicial enables the second date branch. For example, an initial load includes a
        // leave from 2018-11-10 to 2019-03-01 even when its start falls outside
        // :dataInicio..:dataFim.
        return em.createQuery(jpql, AfastamentoTceMgVo.class)
        .setParameter("entidadeCodigo", parameters.getEntidade().getCodigo())
        .setParameter("dataInicio", parameters.getDataInicioReferencia())
        .setParameter("dataFim", parameters.getDataFimReferencia())
        .setParameter("isCargaInicial", parameters.isCargaInicial())
        .setParameter("instituto", EntidadeTipo.PREVIDENCIA_MUNICIPAL)
        .getResultList();
    }

    /**
     * Writes type 20 rows for leave end dates changed during the reference month. Each log entry
     * is tied back to its movement through the number after "ITEM=" in the log text.
     */
    public void writeChangesOnAfastamentos(TceMgParameters parameters, CSVPrinter printer) throws IOException {
        final String TIPO_REGISTRO = "20";
        for (Siplog log : getLogAlteracaoDataRetornoAfastamento(parameters)) {
            String movimentoSefipIdRegex = "ITEM=([\\d+]+)";
            Matcher movimentoSefipIdMatcher = util.getMatcher(movimentoSefipIdRegex, log.getText());
            if (movimentoSefipIdMatcher.find()) {
                String movimentoSefipId = movimentoSefipIdMatcher.group(1);

                // The lookup applies the same worker and cause filters as type 10. A null result
                // means the movement is filtered out, and the entry is skipped.
                AfastamentoTceMgVo vo = findAfastamentoForChanges(Integer.valueOf(movimentoSefipId), parameters.getEntidade().getCodigo());
                int mesRetorno = 0;

                if (vo != null) {
                    // Calendar.MONTH is zero-based, so a return on 2020-03-15 gives 2, which
                    // becomes 3. The value is reset to 0 when the return year differs from the
                    // reference year, so only returns in the reference month and year produce a
                    // row.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(vo.getDataRetorno());
                    mesRetorno = calendar.get(Calendar.MONTH);
                    mesRetorno++;
                    if (!Integer.valueOf(parameters.getAno()).equals(calendar.get(Calendar.YEAR)))
                        mesRetorno = 0;
                }

                if (vo != null && mesRetorno == parameters.getMes().getCodigoInt()) {
                    // Group 1 is the old dd/mm/yyyy date and group 2 the new one. find() uses only
                    // the first DTALTA match in the text.
                    String regex = "DTALTA -> Velho=(..\\/..\\/....) -> Novo=(..\\/..\\/....)";
                    Matcher matcher = util.getMatcher(regex, log.getText());
                    if (matcher.find()) {
                        
                        // última data alterada
                        String dataAntecipada = matcher.group(2);
                        
                        // Leaves whose 2020 type is LICENCA_MEDICA, INSS or OUTROS never get a
                        // type 20 row.
                        if (vo.getTipoAfastamentoEnumBy(2020) != TipoAfastamentoTceMg.LICENCA_MEDICA
                                && vo.getTipoAfastamentoEnumBy(2020) != TipoAfastamentoTceMg.INSS
                                && vo.getTipoAfastamentoEnumBy(2020) != TipoAfastamentoTceMg.OUTROS) {
                            printer.print(TIPO_REGISTRO);
                            printer.print(vo.getRegistroTce() == null ? vo.getRegistro() : vo.getRegistroTce());
                            printer.print(vo.getMovimentoSefipId());

                            // The date is sent without separators, so "15/03/2020" is written as
                            // "15032020".
                            printer.print(dataAntecipada.replace("/", ""));
                            printer.println();
                            printer.flush();
                        }
                    }
                }

            }
        }
    }

    public List<Siplog> getLogAlteracaoDataRetornoAfastamento(TceMgParameters parameters) {
        // Takes the log entries with tableId 23 and action 1 whose date falls in the reference
        // year and month. The month code is converted with Integer.valueOf to compare with
        // EXTRACT.
        String ql = "select s FROM Siplog s where s.tableId = 23 and s.action = 1 and EXTRACT (YEAR FROM s.date) = :ano AND EXTRACT (MONTH FROM s.date) = :mes ";

        return em.createQuery(ql, Siplog.class).setParameter("ano", Integer.valueOf(parameters.getAno()))
                .setParameter("mes", Integer.valueOf(parameters.getMes().getCodigo())).getResultList();
    }

    /**
     * Loads one movement by id with the entity, worker and cause filters of findAfastamentos, but
     * without its date filters. Returns null when the filters reject it.
     */
    public AfastamentoTceMgVo findAfastamentoForChanges(Integer movimentoSefipId, String entidadeCodigo) {
        // Starts from MovimentoSefip with left joins and reads the registration from the movement
        // itself. Because t.entidade.codigo must still match, a movement without a worker is
        // filtered out.
        String jpql = new StringBuilder().append("select new ")
                .append(AfastamentoTceMgVo.class.getName()).append("(")
                .append("ms.id as movimentoSefipId, ").append("ms.registro as registro, ")
                .append("ca.tipoAfastamentoTceMg as tipoAfastamentoTce, ").append("ms.dataInicio as dataInicio, ")
                .append("ms.dataFim as dataFim, ")

                .append("tcet.registroTce as registroTce) ")

                .append("from MovimentoSefip ms ")
                .append("left join ms.codigoAfastamento ca ")
                .append("left join ms.trabalhador t ")
                .append("left join t.sipMgTrabalhador tcet ")
                .append("left join ms.codigoMovimentoSefipSaida cmss ")

                .append("where ms.id = :movimentoSefipId ")
                .append("and t.entidade.codigo = :entidadeCodigo ")

                .append("and t.situacao not in ('6', '2') ")

                .append("and ms.causaCodigo IN ('91', '92', '93', '94', '96', '97') ")
                .append("and (cmss.codigo is null or cmss.codigo <> 'P3') ")
                .append("and (t.aposentado = false or t.aposentado is null) ")

                .append("and ((t.entidade.tipo = :instituto and t.funcionarioRpps = true) ")
                .append(" or t.entidade.tipo <> :instituto) ")

                .toString();

        // Only the no-result case is mapped to null. The id condition limits the query to at most
        // one movement.
        try {
            return em.createQuery(jpql, AfastamentoTceMgVo.class)
                    .setParameter("movimentoSefipId", movimentoSefipId)
                    .setParameter("entidadeCodigo", entidadeCodigo)
                    .setParameter("instituto", EntidadeTipo.PREVIDENCIA_MUNICIPAL)
                    .getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }

    /**
     * Writes one type 30 row per return found by findAfastamentosForRetorno, with the return date
     * formatted by the shared helper.
     */
    private void writeRetornosOfAfastamentos(TceMgParameters parameters, CSVPrinter printer) throws IOException {
        for (AfastamentoTceMgVo vo : findAfastamentosForRetorno(parameters)) {
            final int CADASTRO_RETORNO_AFASTAMENTO = 30;
            printer.print(CADASTRO_RETORNO_AFASTAMENTO);
            printer.print(vo.getRegistroTce() == null ? vo.getRegistro() : vo.getRegistroTce());
            printer.print(vo.getMovimentoSefipId());
            printer.print(util.formatDate(vo.getDataRetorno()));

            printer.println();
            printer.flush();
        }
    }

    public List<AfastamentoTceMgVo> findAfastamentosForRetorno(TceMgParameters parameters) {
        final String className = AfastamentoTceMgVo.class.getName();

        // Picks leaves that end in the period but started outside it, from 2019 on, with TCE type
        // 07, 08 or 99. For a February 2020 run, a leave from 2019-12-20 to 2020-02-10 qualifies.
        // A leave from 2020-02-03 to 2020-02-20 does not, because its start already falls in the
        // period.
        String jpql = new StringBuilder()
        .append("select new ")
        .append(className).append("(")
        .append("ms.id as movimentoSefipId, ")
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

        .append("where t.entidade.codigo = :entidadeCodigo ")
        .append("and t.situacao not in ('6', '2') ")
        //@formatter:off
        // Afastamentos que hajam retorno dentre as movimentações feitas para a competência que está sendo gerada.
        .append("and ms.dataFim between :dataInicio and :dataFim ")
        
        // Não tenha tido o início de afastamento dentro da competência que está sendo gerada.
        .append("and ms.dataInicio not between :dataInicio and :dataFim ")
        .append("and extract(year from ms.dataInicio) >= 2019 ")
        
        // desde que o motivo do afastamento se enquadre no uso da listagem 06.
        .append("and ca.tipoAfastamentoTceMg in ('07', '08', '99') ")
        .append("and ms.causaCodigo IN ('91', '92', '93', '94', '96', '97') ")
        .append("and (cmss.codigo is null or cmss.codigo <> 'P3') ")
        // Nunca enviar servidores aposentados
        .append("and (t.aposentado = false or t.aposentado is null) ")
        //@formatter:on

        // Enviar servidores ativos para o instituto de previdência do município.
        .append("and ((t.entidade.tipo = :instituto and t.funcionarioRpps = true) ").append(" or t.entidade.tipo <> :instituto) ").toString();

        // The same two reference dates bound the end date and exclude the start date.
        return em.createQuery(jpql, AfastamentoTceMgVo.class)
                .setParameter("entidadeCodigo", parameters.getEntidade().getCodigo())
                .setParameter("dataInicio", parameters.getDataInicioReferencia())
                .setParameter("dataFim", parameters.getDataFimReferencia())
                .setParameter("instituto", EntidadeTipo.PREVIDENCIA_MUNICIPAL)
                .getResultList();
    }
}
