/*
 * Local EJB that lists ServidorVo records of one reference code, paged by start and maxResult.
 */
package br.com.zalleto.sipweb.api.ws;

import br.com.zalleto.sipweb.vo.ws.pressem.ServidorVo;
import java.util.List;
import javax.ejb.Local;

@Local
public interface ServidorService {

    List<ServidorVo> findListBy(Integer codigoReferencia, int start, int maxResult);
}
