/*
 * Builds TEREM.csv. For an initial load, it writes one record using the teto value stored on the
 * organ. Otherwise it searches the month's Siplog entries for a BASEPREFEITO change and writes one
 * record per matching entry, using the new value parsed from the log text. If no entry exists or
 * none matches, the file holds only the declaration written by
 * WriterDeclaracaoInexistenciaService. Field errors are collected and thrown as a
 * BusinessExceptionList once the current record is written, and the printer is flushed and closed
 * in finally.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg.mg_2019;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.commons.util.SIPUtil;
import br.com.zalleto.sip.persistence.entity.Siplog;
import br.com.zalleto.sip.persistence.vo.OrgaoDoTetoVO;
import br.com.zalleto.sip.persistence.vo.TceMgParameters;
import br.com.zalleto.sipweb.api.tribunal.mg.WriterDeclaracaoInexistenciaService;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2019.FileTetoRemuneratorioTceMg2019Service;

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
public class TetoRemuneratorioTceMg2019ServiceImpl implements FileTetoRemuneratorioTceMg2019Service {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;
    /**
     * First field of each teto record.
     */
    private static final String TIPO_REGISTRO_CADASTRO = "10";
    private final TceMg2019ServiceUtil util = new TceMg2019ServiceUtil();

    @EJB
    private WriterDeclaracaoInexistenciaService writerDeclaracaoInexistenciaService;

    @Override
    public File generate(TceMgParameters parameters, OrgaoDoTetoVO orgaoDoTeto) throws IOException, BusinessExceptionList {
        List<BusinessException> exceptions = new LinkedList<>();
        File file = SIPUtil.createTempFile("TEREM.csv");
        // Left null until a branch knows what to write, so the log branch can create the printer
        // on its first match.
        CSVPrinter printer = null;
        try {
            if (parameters.isCargaInicial()) {
                printer = util.createCsvPrinter(file);
                printer.print(TIPO_REGISTRO_CADASTRO);
                try {
                    printer.print(util.formatCnpj(orgaoDoTeto.getCnpj()));
                } catch (BusinessException ex) {
                    exceptions.add(ex);
                }
                try {
                    printer.print(util.getCodigoTeto(orgaoDoTeto));
                } catch (BusinessException ex) {
                    exceptions.add(ex);
                }
                try {
                    printer.print(util.getValorTeto(orgaoDoTeto.getValorDoTeto()));
                } catch (BusinessException ex) {
                    exceptions.add(ex);
                }
                // The justification written at the end of the record is derived from this type
                // alone.
                String tipoCadastro = util.getTipoCadastroTetoRemuneratorio(parameters);
                printer.print(tipoCadastro);
                printer.print(util.formatDate(parameters.getDataInicioReferencia()));
                try {
                    printer.print(util.getNumeroLeiAutorizativa(orgaoDoTeto));
                } catch (BusinessException ex) {
                    exceptions.add(ex);
                }
                try {
                    printer.print(util.getDataLeiAutorizativa(orgaoDoTeto));
                } catch (BusinessException ex) {
                    exceptions.add(ex);
                }
                // Blank placeholder in the field that the log branch fills with the end of the
                // previous reference period.
                printer.print(" ");
                printer.print(util.getJustificativaAlteracaoTetoRemuneratorio(tipoCadastro));
                // Thrown after the whole record is written, so every field error of the record is
                // reported together.
                if (exceptions.size() > 0) {
                    throw new BusinessExceptionList(exceptions);
                }
            } else {
                // In a later month, a record is written only for a logged change of the base
                // value; no log means the declaration.
                List<Siplog> listLog = getLogAlteracaoBasePrefeito(parameters);
                if (!listLog.isEmpty()) {
                    boolean found = false;
                    for (Siplog log : listLog) {
                        // Group 1 captures the old value and group 2 the new one, each made only
                        // of digits, dots and commas. The pattern is compiled again for each
                        // entry.
                        String regex = "BASEPREFEITO.+Velho=([\\d\\.,]+).+Novo=([\\d\\.,]+)";
                        Pattern pattern = Pattern.compile(regex);
                        Matcher matcher = pattern.matcher(log.getText());
                        if (matcher.find()) {
                            // The first match creates the printer; each later match starts a new
                            // line first, so records are separated without a trailing break.
                            if (printer == null) {
                                printer = util.createCsvPrinter(file);
                            } else {
                                printer.println();
                            }
                            found = true;
                            String novo = matcher.group(2);
                            // Reads the new value in Brazilian format. For example, "12.345,67"
                            // loses its dots to become "12345,67", and the comma then turns into a
                            // point, giving 12345.67.
                            BigDecimal base = new BigDecimal(novo.replace(".", "").replace(",", "."));

                            printer.print(TIPO_REGISTRO_CADASTRO);

                            try {
                                printer.print(util.formatCnpj(orgaoDoTeto.getCnpj()));
                            } catch (BusinessException ex) {
                                exceptions.add(ex);
                            }

                            try {
                                printer.print(util.getCodigoTeto(orgaoDoTeto));
                            } catch (BusinessException ex) {
                                exceptions.add(ex);
                            }

                            try {
                                printer.print(util.getValorTeto(base.doubleValue()));
                            } catch (BusinessException ex) {
                                exceptions.add(ex);
                            }

                            String tipoCadastro = util.getTipoCadastroTetoRemuneratorio(parameters);
                            printer.print(tipoCadastro);

                            printer.print(util.formatDate(parameters.getDataInicioReferencia()));

                            try {
                                printer.print(util.getNumeroLeiAutorizativa(orgaoDoTeto));
                            } catch (BusinessException ex) {
                                exceptions.add(ex);
                            }

                            try {
                                printer.print(util.getDataLeiAutorizativa(orgaoDoTeto));
                            } catch (BusinessException ex) {
                                exceptions.add(ex);
                            }

                            // Unlike the initial-load record, this field holds the end of the
                            // previous reference period instead of a blank.
                            printer.print(util.formatDate(parameters.getDataFimReferenciaAnterior()));
                            printer.print(util.getJustificativaAlteracaoTetoRemuneratorio(tipoCadastro));

                            // Throwing here leaves the loop, so entries after the first record
                            // with errors get no record.
                            if (exceptions.size() > 0) {
                                throw new BusinessExceptionList(exceptions);
                            }
                        }
                    }

                    // Log entries existed but none mentioned the base value in the expected form.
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
     * Selects the Siplog rows with tableId 1 and action 1 whose date falls in the parameter year
     * and month. Both codes go through Integer.valueOf, so a month code of "03" is compared as 3.
     */
    public List<Siplog> getLogAlteracaoBasePrefeito(TceMgParameters parameters) {
        String ql = "select s FROM Siplog s where s.tableId = 1 and s.action = 1 and EXTRACT (YEAR FROM s.date) = :ano AND EXTRACT (MONTH FROM s.date) = :mes ";
        return em.createQuery(ql, Siplog.class)
                .setParameter("ano", Integer.valueOf(parameters.getAno()))
                .setParameter("mes", Integer.valueOf(parameters.getMes().getCodigo()))
                .getResultList();
    }

}
