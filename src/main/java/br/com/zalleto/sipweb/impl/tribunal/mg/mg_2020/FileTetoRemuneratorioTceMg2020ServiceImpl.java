/*
 * Writes the TEREM.csv remuneration-ceiling file for an entity. On an initial load, it writes one
 * row built from the ceiling-body data as given. Otherwise it reads the audit-log entries for the
 * reference month. For each entry whose text records a BASEPREFEITO change with old and new
 * values, it writes a row carrying the new value. If no entry matches, the non-existence
 * declaration is written instead. Field errors are collected and thrown together at the end of a
 * row, and the printer is still flushed and closed afterwards.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg.mg_2020;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.commons.util.SIPUtil;
import br.com.zalleto.sip.persistence.entity.MesNomeEnum;
import br.com.zalleto.sip.persistence.entity.Siplog;
import br.com.zalleto.sip.persistence.vo.OrgaoDoTetoVO;
import br.com.zalleto.sip.persistence.vo.TceMgParameters;
import br.com.zalleto.sipweb.api.tribunal.mg.WriterDeclaracaoInexistenciaService;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2020.FileTetoRemuneratorioTceMg2020Service;
import br.com.zalleto.sipweb.impl.tribunal.mg.mg_2019.TceMg2019ServiceUtil;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.csv.CSVPrinter;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class FileTetoRemuneratorioTceMg2020ServiceImpl implements FileTetoRemuneratorioTceMg2020Service {

    /**
     * Used only by the log query at the end of the class.
     */
    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    private static final String TIPO_REGISTRO_CADASTRO = "10";

    private final TceMg2019ServiceUtil util = new TceMg2019ServiceUtil();

    @EJB
    private WriterDeclaracaoInexistenciaService writerDeclaracaoInexistenciaService;


    @Override
    public File generate(TceMgParameters parameters, OrgaoDoTetoVO orgaoDoTeto) throws IOException, BusinessExceptionList {

        final List<BusinessException> exceptions = new LinkedList<>();

        final File file = SIPUtil.createTempFile("TEREM.csv");
        // Created lazily: the initial-load branch, the first matching log entry, or the
        // declaration path opens it, whichever the run reaches.
        CSVPrinter printer = null;
        try {
            // The initial-load row takes the ceiling value straight from the ceiling body.
            if (parameters.isCargaInicial()) {
                printer = util.createCsvPrinter(file);

                printer.print(TIPO_REGISTRO_CADASTRO);

                try {
                    printer.print(util.formatCnpj(orgaoDoTeto.getCnpj()));
                } catch (BusinessException e) {
                    exceptions.add(e);
                }
                try {
                    printer.print(util.getCodigoTeto(orgaoDoTeto));
                } catch (BusinessException e) {
                    exceptions.add(e);
                }

                try {
                    printer.print(util.getValorTeto(orgaoDoTeto.getValorDoTeto()));
                } catch (BusinessException e) {
                    exceptions.add(e);
                }
                final String tipoCadastro = util
                        .getTipoCadastroTetoRemuneratorio(parameters);
                printer.print(tipoCadastro);
                printer.print(util.formatDate(parameters.getDataInicioReferencia()));

                try {
                    printer.print(util.getNumeroLeiAutorizativa(orgaoDoTeto));
                } catch (BusinessException e) {
                    exceptions.add(e);
                }

                try {
                    printer.print(util.getDataLeiAutorizativa(orgaoDoTeto));
                } catch (BusinessException e) {
                    exceptions.add(e);
                }

                // Blank placeholder in the column that change rows fill with the previous period's
                // end date, keeping both row kinds at the same column count.
                printer.print(" ");

                printer.print(util.getJustificativaAlteracaoTetoRemuneratorio(tipoCadastro));
                // Thrown inside the try, so the finally block still closes the printer. No line
                // break follows this single row.
                if (exceptions.size() > 0) {
                    throw new BusinessExceptionList(exceptions);
                }
            } else {
                final List<Siplog> listLog = getLogAlteracaoBasePrefeito(parameters);
                if (!listLog.isEmpty()) {
                    boolean found = false;
                    for (Siplog log : listLog) {
                        // Group 2 captures the number after Novo=. The text must hold
                        // BASEPREFEITO, then Velho=, then Novo=, in that order. Because find() is
                        // used, any other text may surround them.
                        final String regex = "BASEPREFEITO.+Velho=([\\d\\.,]+).+Novo=([\\d\\.,]+)";
                        final Pattern pattern = Pattern.compile(regex);
                        final Matcher matcher = pattern.matcher(log.getText());
                        if (matcher.find()) {
                            // The first match creates the printer, and each later match starts a
                            // new line first, so rows are separated without a trailing newline.
                            if (printer == null) {
                                printer = util.createCsvPrinter(file);
                            } else {
                                printer.println();
                            }
                            found = true;
                            final String novo = matcher.group(2);
                            // Converts a Brazilian-formatted number by dropping thousands dots and
                            // turning the comma into the decimal point. Example: 1.234,56 becomes
                            // 1234.56. A capture holding only dots or commas leaves nothing
                            // parsable, and BigDecimal then throws NumberFormatException.
                            final BigDecimal base = new BigDecimal(novo.replace(".", "").replace(",", "."));
                            // January change rows use record type 10, the same as the initial
                            // load; every other month uses 20.
                            if (parameters.getMes() == MesNomeEnum.JANEIRO) {
                                printer.print(10);
                            } else {
                                printer.print(20);
                            }
                            try {
                                printer.print(util.formatCnpj(orgaoDoTeto.getCnpj()));
                            } catch (BusinessException e) {
                                exceptions.add(e);
                            }
                            try {
                                printer.print(util.getCodigoTeto(orgaoDoTeto));
                            } catch (BusinessException e) {
                                exceptions.add(e);
                            }

                            try {
                                // The parsed value is passed on as a double, so the helper
                                // receives it at double precision.
                                printer.print(util.getValorTeto(base.doubleValue()));
                            } catch (BusinessException e) {
                                exceptions.add(e);
                            }
                            final String tipoCadastro = util
                                    .getTipoCadastroTetoRemuneratorio(parameters);
                            printer.print(tipoCadastro);
                            printer.print(util.formatDate(parameters.getDataInicioReferencia()));

                            try {
                                printer.print(util.getNumeroLeiAutorizativa(orgaoDoTeto));
                            } catch (BusinessException e) {
                                exceptions.add(e);
                            }

                            try {
                                printer.print(util.getDataLeiAutorizativa(orgaoDoTeto));
                            } catch (BusinessException e) {
                                exceptions.add(e);
                            }
                            // Change rows fill the column left blank on initial load with the end
                            // date of the previous reference period.
                            printer.print(util.formatDate(parameters.getDataFimReferenciaAnterior()));
                            printer.print(util.getJustificativaAlteracaoTetoRemuneratorio(tipoCadastro));
                            // Checked after each matching row. The first row with any field error
                            // throws and stops the loop, so later matching entries are not
                            // written.
                            if (exceptions.size() > 0) {
                                throw new BusinessExceptionList(exceptions);
                            }
                        }
                    }
                    // Log entries exist but none matched the pattern. The printer is still null
                    // here, so the declaration path creates it.
                    if (!found) {
                        printer = util.createCsvPrinter(file);
                        writerDeclaracaoInexistenciaService.write(printer);
                    }
                } else {
                    printer = util.createCsvPrinter(file);
                    writerDeclaracaoInexistenciaService.write(printer);
                }
            }
        } finally {
            printer.flush();
            printer.close();
        }
        return file;
    }

    /**
     * Returns log entries dated in the reference year and month that have table id 1 and action 1.
     * The year and the month code must parse as integers, or Integer.valueOf throws
     * NumberFormatException.
     */
    public List<Siplog> getLogAlteracaoBasePrefeito(TceMgParameters parameters) {
        final String ql = "select s FROM Siplog s where s.tableId = 1 and s.action = 1 and EXTRACT (YEAR FROM s.date) = :ano AND EXTRACT (MONTH FROM s.date) = :mes ";
        return em.createQuery(ql, Siplog.class)
                .setParameter("ano", Integer.valueOf(parameters.getAno()))
                .setParameter("mes", Integer.valueOf(parameters.getMes().getCodigo()))
                .getResultList();
    }

}
