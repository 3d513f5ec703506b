/*
 * Local EJB contract for the 2019 payroll file built from TCE-MG parameters. It may throw a
 * BusinessExceptionList or IOException.
 */
package br.com.zalleto.sipweb.api.tribunal.mg.mg_2019;

import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.persistence.vo.TceMgParameters;
import java.io.File;
import java.io.IOException;
import javax.ejb.Local;

@Local
public interface FileFolhaPagamentoTceMg2019Service {

    File generate(TceMgParameters parameters) throws BusinessExceptionList, IOException;
}
