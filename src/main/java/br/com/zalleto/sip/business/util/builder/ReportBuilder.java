/*
 * Fills a JasperReports template with parameters and a bean collection and exports the result as
 * PDF. Parameters and beans are only stored until build, which compiles the .jrxml from the class
 * path and fills it into the held JasperPrint. Both export methods read that print, so build must
 * run first, and calling build again recompiles and replaces it.
 */
package br.com.zalleto.sip.business.util.builder;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.commons.util.SIPUtil;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

/**
 * Fluent filling of a JasperReports template read from the class path (the .jrxml is compiled on
 * the fly): new ReportBuilder(jrxml).addParameter(..).beans(..).build().exportToPdf().
 */
public class ReportBuilder {

    private final String jrxml;
    private final Map<String, Object> parameters = new HashMap<>();
    private Collection<?> beans;
    /**
     * Null until build succeeds; both export methods depend on it.
     */
    private JasperPrint print;

    /** @param jrxml class-path resource of the template, e.g. "reports/x.jrxml" */
    public ReportBuilder(String jrxml) {
        this.jrxml = jrxml;
        // The locale goes in up front so that the template's number and date patterns follow
        // pt-BR; addParameter with the same key replaces it.
        parameters.put(JRParameter.REPORT_LOCALE, new Locale("pt", "BR"));
    }

    public ReportBuilder addParameter(String name, Object value) {
        parameters.put(name, value);
        return this;
    }

    /** The beans the detail band runs over; without them the report has a single empty record. */
    public ReportBuilder beans(Collection<?> beans) {
        this.beans = beans;
        return this;
    }

    /** Compiles and fills the template. */
    public ReportBuilder build() throws BusinessException {
        // The resource comes from the thread's context class loader and is closed by
        // try-with-resources; a missing resource becomes a BusinessException naming the path.
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(jrxml)) {
            if (in == null) {
                throw new BusinessException("Layout de relatório não encontrado: " + jrxml);
            }
            JasperReport report = JasperCompileManager.compileReport(in);
            print = JasperFillManager.fillReport(report, parameters,
                    beans == null ? new JREmptyDataSource() : new JRBeanCollectionDataSource(beans));
            return this;
        } catch (JRException | IOException e) {
            // Compile, fill and stream-close errors are all rethrown as BusinessException carrying
            // the template path, so callers handle one exception type.
            throw new BusinessException("Falha ao gerar o relatório " + jrxml + ": " + e.getMessage(), e);
        }
    }

    /** The filled report as PDF bytes. */
    public byte[] exportToPdf() throws BusinessException {
        try {
            return JasperExportManager.exportReportToPdf(print);
        } catch (JRException e) {
            throw new BusinessException("Falha ao exportar o relatório " + jrxml + ": " + e.getMessage(), e);
        }
    }

    /** The filled report written as a PDF file with the name, in a fresh temp folder. */
    public File exportToPdfFile(String fileName) throws IOException, JRException {
        // Unlike exportToPdf, failures here surface as IOException or JRException, not as
        // BusinessException.
        File file = SIPUtil.createTempFile(fileName);
        JasperExportManager.exportReportToPdfFile(print, file.getAbsolutePath());
        return file;
    }
}
