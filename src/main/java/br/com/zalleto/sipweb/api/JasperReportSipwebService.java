/*
 * Declares the local EJB contract for building JasperReports output. A report is chosen by a
 * String name or by a CadastroLayoutWebService.TipoLayout constant, and it takes a parameter map,
 * an optional data list and an optional String configuration map.
 */
package br.com.zalleto.sipweb.api;

import br.com.zalleto.sip.business.util.exception.BusinessException;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import javax.ejb.Local;

import net.sf.jasperreports.engine.JRException;

@Local
public interface JasperReportSipwebService {

    OutputStream getRelatorio(String nome, Map<String, Object> parametros) throws JRException;

    /**
     * Only the TipoLayout overloads that take a data list also declare BusinessException; the one
     * without data declares only JRException.
     */
    OutputStream getRelatorio(CadastroLayoutWebService.TipoLayout tipoLayout, Map<String, Object> parametros, List<?> dados) throws BusinessException, JRException;

    OutputStream getRelatorio(CadastroLayoutWebService.TipoLayout tipoLayout, Map<String, Object> parametros) throws JRException;

    OutputStream getRelatorio(String nome, Map<String, Object> parametros, List<?> dados) throws JRException;

    OutputStream getRelatorio(String nome, Map<String, Object> parametros, List<?> dados, Map<String, String> configuracoes) throws JRException;

    OutputStream getRelatorio(CadastroLayoutWebService.TipoLayout tipoLayout, Map<String, Object> parametros, List<?> dados, Map<String, String> configuracoes) throws JRException, BusinessException;

    /**
     * The only method that returns a byte array instead of an OutputStream.
     */
    byte[] getByteRelatorio(String nome, Map<String, Object> parametros, List<?> dados) throws JRException;

}
