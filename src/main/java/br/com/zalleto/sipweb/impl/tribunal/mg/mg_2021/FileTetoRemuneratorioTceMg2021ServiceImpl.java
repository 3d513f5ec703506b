/*
 * Produces the TEREM.csv temp file describing the remuneration ceiling of the ceiling body. On an
 * initial load it writes one row straight from OrgaoDoTetoVO. Otherwise it reads the reference
 * month's Siplog entries through getLogAlteracaoBasePrefeito and writes one row for each entry
 * whose text records a BASEPREFEITO change, using the new value parsed from that text. When no
 * entry qualifies, the file holds the no-data declaration instead. Field errors are gathered per
 * row and thrown as one BusinessExceptionList, which FileTceMg2021ServiceImpl turns into its
 * inconsistency report.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg.mg_2021;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.commons.util.SIPUtil;
import br.com.zalleto.sip.persistence.entity.MesNomeEnum;
import br.com.zalleto.sip.persistence.entity.Siplog;
import br.com.zalleto.sip.persistence.vo.OrgaoDoTetoVO;
import br.com.zalleto.sip.persistence.vo.TceMgParameters;
import br.com.zalleto.sipweb.api.tribunal.mg.WriterDeclaracaoInexistenciaService;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2021.FileTetoRemuneratorioTceMg2021Service;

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
public class FileTetoRemuneratorioTceMg2021ServiceImpl implements FileTetoRemuneratorioTceMg2021Service {

    /**
     * Used only by getLogAlteracaoBasePrefeito to query Siplog.
     */
    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    /**
     * First column of the initial-load row; monthly rows print 10 or 20 there instead.
     */
    private static final String TIPO_REGISTRO_CADASTRO = "10";
    private final TceMg2021ServiceUtil util = new TceMg2021ServiceUtil();
    @EJB
    private WriterDeclaracaoInexistenciaService writerDeclaracaoInexistenciaService;

    @Override
    public File generate(final TceMgParameters parameters, OrgaoDoTetoVO orgaoDoTeto) throws IOException, BusinessExceptionList {

        List<BusinessException> exceptions = new LinkedList<>();

        File file = SIPUtil.createTempFile("TEREM.csv");
        // Left null until the content of the file is known, because several branches create it.
        CSVPrinter printer = null;

        try {
            // The initial-load row has no line break after it and takes the ceiling value from
            // orgaoDoTeto rather than from any log.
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

                // The registration type also chooses the justification cell, so it is computed
                // once and used for both.
                String tipoCadastro = util.getTipoCadastroTetoRemuneratorio(parameters);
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
                // The end-of-validity cell is blank here, while monthly rows fill it from
                // getDataFimReferenciaAnterior.
                printer.print(" ");//data fim de vigorar
                printer.print(util.getJustificativaAlteracaoTetoRemuneratorio(tipoCadastro));

                // Checked after the whole row is written, so every field problem in the row is
                // reported together.
                if (exceptions.size() > 0) {
                    throw new BusinessExceptionList(exceptions);
                }

            } else {
                // Only log entries dated in the reference year and month are considered.
                List<Siplog> listLog = getLogAlteracaoBasePrefeito(parameters);

                if (!listLog.isEmpty()) {
                    boolean found = false;
                    BigDecimal base;
                    // The first matching log creates the printer; later ones add rows to it.
                    for (Siplog log : listLog) {

                        // Group 1 captures the old value and group 2 the new one; both accept
                        // digits, dots and commas.
                        String regex = "BASEPREFEITO.+Velho=([\\d\\.,]+).+Novo=([\\d\\.,]+)";
                        Pattern pattern = Pattern.compile(regex);
                        Matcher matcher = pattern.matcher(log.getText());

                        // Entries whose text lacks the pattern are skipped and write nothing.
                        if (matcher.find()) {

                            // The file is opened only once a matching entry exists, and a println
                            // before each later row separates rows without leaving a trailing
                            // newline.
                            if (printer == null) {
                                printer = util.createCsvPrinter(file);
                            } else {
                                printer.println();
                            }
                            found = true;

                            String novo = matcher.group(2);
                            // The value is normalized for BigDecimal by dropping thousands dots
                            // and turning the decimal comma into a point, so "1.234,56" becomes
                            // "1234.56".
                            base = new BigDecimal(novo.replace(".", "").replace(",", "."));

                            // The first column depends on the month: 10 when the reference month
                            // is JANEIRO, 20 for any other month.
                            if ((parameters.getMes() == MesNomeEnum.JANEIRO)) {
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
                                // The parsed base, not orgaoDoTeto's stored ceiling, becomes the
                                // ceiling value of this row.
                                printer.print(util.getValorTeto(base.doubleValue()));
                            } catch (BusinessException e) {
                                exceptions.add(e);
                            }

                            String tipoCadastro = util.getTipoCadastroTetoRemuneratorio(parameters);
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
                            // Unlike the initial-load row, monthly rows carry an end date taken
                            // from the previous reference period.
                            printer.print(util.formatDate(parameters.getDataFimReferenciaAnterior()));
                            printer.print(util.getJustificativaAlteracaoTetoRemuneratorio(tipoCadastro));

                            // Throwing here ends the loop, so entries after the first row with
                            // field errors are not written.
                            if (exceptions.size() > 0) {
                                throw new BusinessExceptionList(exceptions);
                            }
                        }
                    }
                    // Entries existed but none matched, so the declaration is written just as when
                    // there are no entries.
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
     * Returns Siplog rows with tableId and action both equal to 1 whose date falls in the
     * reference year and month. Year and month codes are parsed with Integer.valueOf, so month
     * code "05" binds as 5, and a non-numeric code throws NumberFormatException before
     * getResultList runs.
     */
    public List<Siplog> getLogAlteracaoBasePrefeito(final TceMgParameters parameters) {
        String ql = "select s FROM Siplog s where s.tableId = 1 and s.action = 1 and EXTRACT (YEAR FROM s.date) = :ano AND EXTRACT (MONTH FROM s.date) = :mes ";
        return em.createQuery(ql, Siplog.class)
                .setParameter("ano", Integer.valueOf(parameters.getAno()))
                .setParameter("mes", Integer.valueOf(parameters.getMes().getCodigo()))
                .getResultList();
    }
}
