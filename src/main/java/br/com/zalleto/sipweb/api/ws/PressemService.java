/*
 * Local EJB that lists ServidorVo records for a company, month, year and reference type. It pages
 * with a start offset and a maximum count, and may refuse with a BusinessException.
 */
package br.com.zalleto.sipweb.api.ws;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.ReferenciaTipo;
import br.com.zalleto.sipweb.vo.ws.pressem.ServidorVo;
import java.util.List;
import javax.ejb.Local;

@Local
public interface PressemService {

    List<ServidorVo> getListBy(String empresa, String mes, String ano, ReferenciaTipo tipoReferancia, int start, int maxResult)
            throws BusinessException;
}
