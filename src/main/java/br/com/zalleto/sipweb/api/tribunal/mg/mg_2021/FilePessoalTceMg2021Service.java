/*
 * Local EJB contract that produces a File from the TceMg parameters and an OrgaoDoTetoVO. It fails
 * with a BusinessExceptionList of business errors or an IOException.
 */
package br.com.zalleto.sipweb.api.tribunal.mg.mg_2021;

import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.persistence.vo.OrgaoDoTetoVO;
import br.com.zalleto.sip.persistence.vo.TceMgParameters;
import java.io.File;
import java.io.IOException;
import javax.ejb.Local;

@Local
public interface FilePessoalTceMg2021Service {

    File generate(TceMgParameters parameters, OrgaoDoTetoVO orgaoDoTetoVO) throws BusinessExceptionList, IOException;
}
