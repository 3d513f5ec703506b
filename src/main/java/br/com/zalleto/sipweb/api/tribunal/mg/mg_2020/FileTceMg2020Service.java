/*
 * Local EJB contract for the whole 2020 TCE-MG export. Unlike the per-file services, it declares
 * JRException and a single BusinessException.
 */
package br.com.zalleto.sipweb.api.tribunal.mg.mg_2020;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.vo.TceMgParameters;
import java.io.File;
import java.io.IOException;
import javax.ejb.Local;
import net.sf.jasperreports.engine.JRException;

@Local
public interface FileTceMg2020Service {

    File generate(TceMgParameters parameters) throws IOException, JRException, BusinessException;
}
