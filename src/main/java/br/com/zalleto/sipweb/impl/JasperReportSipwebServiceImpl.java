/*
 * Turns JasperReports JRXML templates into PDF output. A template comes either from a layout
 * stored through CadastroLayoutWebService, which takes precedence, or from a classpath resource,
 * and some paths also try the file system. Every public entry point resolves an input stream and
 * hands it to a routine that puts the entity manager into the parameter map, compiles the template
 * anew on each call, fills it, and exports PDF. The fill reads from the bean list or runs without
 * a data source. Sub-reports are compiled first and stored in the parameter map under their keys,
 * so the main template reaches them as parameters.
 */
package br.com.zalleto.sipweb.impl;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.LayoutRelatorio;
import br.com.zalleto.sipweb.api.CadastroLayoutWebService;
import br.com.zalleto.sipweb.api.JasperReportSipwebService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanArrayDataSource;

@Stateless
public class JasperReportSipwebServiceImpl implements JasperReportSipwebService {

  /**
   * Handed to every report under the JPA_ENTITY_MANAGER parameter, which JasperReports uses to run
   * JPA queries written in a template.
   */
  @PersistenceContext(unitName = "sipwebPU")
  private EntityManager em;

  @EJB
  private CadastroLayoutWebService cadastroLayoutWebService;

  /**
   * The returned stream is a ByteArrayOutputStream holding the whole PDF; callers cast it to read
   * the bytes.
   */
  private OutputStream getRelatorio(InputStream reportFile, Map<String, Object> params, List<?> beanList) throws JRException {

    OutputStream outputStream = new ByteArrayOutputStream();

    // A null map is replaced by a fresh one; a non-null map is the caller's own and comes back
    // holding the entries put here.
    if (params == null) {
      params = new HashMap<>();
    }

    params.put("JPA_ENTITY_MANAGER", em);
    // This is the only path in the class that sets REPORT_LOCALE, so reports filled through the
    // other paths are left to the fill's own default locale.
    params.put("REPORT_LOCALE", new Locale("pt", "BR"));

    /**
     * Compilação de reports.
     */
    JasperReport jasperReport = JasperCompileManager.compileReport(reportFile);
    JasperPrint jasperPrint;

    // Each list element becomes one report row, read through its bean properties, and an empty
    // list gives a data source with no rows. Without a list the fill gets no data source, so rows
    // can only come from the template's own query.
    if (beanList != null) {
      JRBeanArrayDataSource beanCollectionDataSource = new JRBeanArrayDataSource(beanList.toArray());
      jasperPrint = JasperFillManager.fillReport(jasperReport, params, beanCollectionDataSource);
    } else {
      jasperPrint = JasperFillManager.fillReport(jasperReport, params);
    }

    /**
     * Exportação para o PDF.
     */
    JasperExportManager.exportReportToPdfStream(jasperPrint, outputStream);

    return outputStream;

  }

  private OutputStream getRelatorio(InputStream reportFile, Map<String, Object> params, List<?> beanList,
          Map<String, String> subReports) throws JRException {

    OutputStream outputStream = new ByteArrayOutputStream();

    if (params == null) {
      params = new HashMap<>();
    }

    params.put("JPA_ENTITY_MANAGER", em);

    JasperReport jasperReport = null;
    InputStream is = null;
    // Each key is the parameter name the main template uses for a sub-report, and each value is a
    // template name resolved by getReportStream, which appends the extension and falls back to the
    // file system.
    for (String name : subReports.keySet()) {
      try {
        is = getReportStream(subReports.get(name));
      } catch (BusinessException e) {
      }
      jasperReport = JasperCompileManager.compileReport(is);
      params.put(name, jasperReport);
    }
    /**
     * Compilação de reports.
     */
    jasperReport = JasperCompileManager.compileReport(reportFile);
    JasperPrint jasperPrint;

    if (beanList != null) {
      JRBeanArrayDataSource beanCollectionDataSource = new JRBeanArrayDataSource(beanList.toArray());
      jasperPrint = JasperFillManager.fillReport(jasperReport, params, beanCollectionDataSource);
    } else {
      jasperPrint = JasperFillManager.fillReport(jasperReport, params);
    }

    /**
     * Exportação para o PDF.
     */
    JasperExportManager.exportReportToPdfStream(jasperPrint, outputStream);

    return outputStream;

  }

  private InputStream getReportStream(String report) throws BusinessException {
    /**
     * Montando os reports.
     */
    if (!report.endsWith(".jrxml")) {
      report += ".jrxml";
    }

    ClassLoader classLoader = this.getClass().getClassLoader();
    // The classpath lookup comes first; only when it finds nothing is the name tried as a file
    // path, relative to the working directory when not absolute.
    InputStream is = classLoader.getResourceAsStream(report);

    if (is == null) {
      try {
        is = new FileInputStream(new File(report));
      } catch (FileNotFoundException ex) {

      }
      // Still null only when both lookups failed, which turns into a BusinessException naming the
      // report.
      if (is == null) {
        throw new BusinessException(String.format("O relatório %s não foi encontrado.", report));
      }
    }

    return is;
  }

  /**
   * Uses the same lookup order as the String version, except that a layout stored for the type
   * wins over both, and no extension is appended to the type's file name.
   */
  private InputStream getReportStream(CadastroLayoutWebService.TipoLayout report) throws BusinessException {
    /**
     * Montando os reports.
     */
    LayoutRelatorio layoutRelatorio = cadastroLayoutWebService.getLayout(report);

    if (layoutRelatorio == null) {
      ClassLoader classLoader = this.getClass().getClassLoader();
      InputStream is = classLoader.getResourceAsStream(report.getFileName());
      if (is == null) {
        try {
          is = new FileInputStream(new File(report.getFileName()));
        } catch (FileNotFoundException ex) {

        }
        if (is == null) {
          throw new BusinessException(String.format("O relatório %s não foi encontrado.", report));
        }
      }
      return is;
    } else {
      // The stored layout bytes are read as the JRXML template itself.
      return new ByteArrayInputStream(layoutRelatorio.getLayout());
    }

  }

  @Override
  public OutputStream getRelatorio(CadastroLayoutWebService.TipoLayout tipoLayout, Map<String, Object> params, List<?> beanList)
          throws BusinessException, JRException {

    /**
     * Montando os reports.
     */
    LayoutRelatorio layoutRelatorio = cadastroLayoutWebService.getLayout(tipoLayout);
    InputStream reportFile;

    // This path never tries the file system; with no stored layout and no classpath resource it
    // fails with BusinessException before compiling.
    if (layoutRelatorio == null) {
      ClassLoader classLoader = this.getClass().getClassLoader();
      reportFile = classLoader.getResourceAsStream(tipoLayout.getFileName());
    } else {
      reportFile = new ByteArrayInputStream(layoutRelatorio.getLayout());
    }

    if (reportFile == null) {
      throw new BusinessException("O relatório não foi encontrado");
    }
    return getRelatorio(reportFile, params, beanList);

  }

  @Override
  public OutputStream getRelatorio(CadastroLayoutWebService.TipoLayout tipoLayout, Map<String, Object> params) throws JRException {
    // Goes by the type's file name alone, so a layout stored for this type is not consulted here.
    return getRelatorio(tipoLayout.getFileName(), params, null);
  }

  @Override
  public OutputStream getRelatorio(String nomeRelatorio, Map<String, Object> params) throws JRException {
    return getRelatorio(nomeRelatorio, params, null);
  }

  @Override
  public OutputStream getRelatorio(String nomeRelatorio, Map<String, Object> params, List<?> resultList) throws JRException {

    ClassLoader classLoader = this.getClass().getClassLoader();
    // Only the classpath is searched and no extension is appended, so the name must match the
    // resource path exactly.
    InputStream reportFile = classLoader.getResourceAsStream(nomeRelatorio);
    return getRelatorio(reportFile, params, resultList);

  }

  @Override
  public OutputStream getRelatorio(String nomeRelatorio, Map<String, Object> params, List<?> resultList,
          Map<String, String> subReports) throws JRException {

    ClassLoader classLoader = this.getClass().getClassLoader();
    InputStream reportFile = classLoader.getResourceAsStream(nomeRelatorio);
    return getRelatorio(reportFile, params, resultList, subReports);

  }

  @Override
  public OutputStream getRelatorio(CadastroLayoutWebService.TipoLayout tipoLayout, Map<String, Object> params, List<?> resultList,
          Map<String, String> subReports) throws JRException, BusinessException {

    /**
     * Montando os reports.
     */
    LayoutRelatorio layoutRelatorio = cadastroLayoutWebService.getLayout(tipoLayout);
    InputStream reportFile;

    if (layoutRelatorio == null) {
      ClassLoader classLoader = this.getClass().getClassLoader();
      reportFile = classLoader.getResourceAsStream(tipoLayout.getFileName());
    } else {
      reportFile = new ByteArrayInputStream(layoutRelatorio.getLayout());
    }

    if (reportFile == null) {
      throw new BusinessException("O relatório não foi encontrado");
    }

    // Inlines the private sub-report routine; the difference is that sub-report names matching a
    // layout type are resolved through getReportStream(TipoLayout).
    OutputStream outputStream = new ByteArrayOutputStream();

    if (params == null) {
      params = new HashMap<>();
    }

    params.put("JPA_ENTITY_MANAGER", em);

    JasperReport jasperReport = null;
    InputStream is = null;
    for (String name : subReports.keySet()) {
      try {
        // A sub-report that is a layout's file goes through that layout, so a stored one is used.
        CadastroLayoutWebService.TipoLayout subLayout = null;
        // When several types share the file name, the last one in declaration order is used.
        for (CadastroLayoutWebService.TipoLayout t : CadastroLayoutWebService.TipoLayout.values()) {
          if (t.getFileName().equals(subReports.get(name))) {
            subLayout = t;
          }
        }
        is = subLayout != null ? getReportStream(subLayout) : getReportStream(subReports.get(name));
      } catch (BusinessException e) {
      }
      jasperReport = JasperCompileManager.compileReport(is);
      params.put(name, jasperReport);
    }
    /**
     * Compilação de reports.
     */
    jasperReport = JasperCompileManager.compileReport(reportFile);
    JasperPrint jasperPrint;

    // Picks the data source the same way as the private routine: bean rows when a list is given,
    // otherwise only the template's own query.
    if (resultList != null) {
      JRBeanArrayDataSource beanCollectionDataSource = new JRBeanArrayDataSource(resultList.toArray());
      jasperPrint = JasperFillManager.fillReport(jasperReport, params, beanCollectionDataSource);
    } else {
      jasperPrint = JasperFillManager.fillReport(jasperReport, params);
    }

    /**
     * Exportação para o PDF.
     */
    JasperExportManager.exportReportToPdfStream(jasperPrint, outputStream);

    return outputStream;

  }

  @Override
  public byte[] getByteRelatorio(String relatorioNome, Map<String, Object> params, List<?> resultList) throws JRException {

    // This entry point appends .jrxml when missing, unlike getRelatorio(String, ...), and searches
    // only the classpath.
    if (!relatorioNome.endsWith(".jrxml")) {
      relatorioNome += ".jrxml";
    }
    ClassLoader classLoader = this.getClass().getClassLoader();
    InputStream reportFile = classLoader.getResourceAsStream(relatorioNome);
    return getByteRelatorio(reportFile, params, resultList);
  }

  /**
   * Runs the same fill as getRelatorio, but returns the PDF directly as a byte array instead of a
   * stream, and sets no REPORT_LOCALE.
   */
  private byte[] getByteRelatorio(InputStream reportFile, Map<String, Object> params, List<?> beanList) throws JRException {

    if (params == null) {
      params = new HashMap<>();
    }

    params.put("JPA_ENTITY_MANAGER", em);

    JasperReport jasperReport = JasperCompileManager.compileReport(reportFile);
    JasperPrint jasperPrint;

    if (beanList != null) {
      JRBeanArrayDataSource beanCollectionDataSource = new JRBeanArrayDataSource(beanList.toArray());
      jasperPrint = JasperFillManager.fillReport(jasperReport, params, beanCollectionDataSource);
    } else {
      jasperPrint = JasperFillManager.fillReport(jasperReport, params);
    }

    /**
     * Exportação para o PDF.
     */
    return JasperExportManager.exportReportToPdf(jasperPrint);

  }

}
