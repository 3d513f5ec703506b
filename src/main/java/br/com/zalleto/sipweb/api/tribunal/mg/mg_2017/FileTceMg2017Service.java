/*
 * Local EJB contract for the 2017 TCE-MG export. It generates a File from the parameters and reads
 * or clears the latest generation history record.
 */
package br.com.zalleto.sipweb.api.tribunal.mg.mg_2017;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.IntegracaoTceMg;
import br.com.zalleto.sip.persistence.vo.TceMgParameters;
import java.io.File;
import java.io.IOException;
import javax.ejb.Local;
import net.sf.jasperreports.engine.JRException;

@Local
public interface FileTceMg2017Service {

    /**
     * May throw IOException, JRException or BusinessException.
     */
    File generate(TceMgParameters parameters) throws IOException, JRException, BusinessException;

    void limparUltimoHistoricoDeGeracao();

    IntegracaoTceMg getUltimoHistoricoDeGeracao();
}
