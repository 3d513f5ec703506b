/*
 * Local EJB contract that turns a BusinessExceptionList plus TCE-MG parameters into a File. It may
 * throw BusinessException, IOException or JasperReports' JRException.
 */
package br.com.zalleto.sipweb.api.tribunal.mg;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.persistence.vo.TceMgParameters;
import java.io.File;
import java.io.IOException;
import javax.ejb.Local;
import net.sf.jasperreports.engine.JRException;

@Local
public interface FileInconsistenciaService {

    File generate(BusinessExceptionList businessExceptionList, TceMgParameters parameters) throws BusinessException, IOException, JRException;
}
