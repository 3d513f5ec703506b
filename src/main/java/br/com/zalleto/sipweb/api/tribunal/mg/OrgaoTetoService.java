/*
 * Local EJB contract that returns an OrgaoDoTetoVO for an órgão code.
 */
package br.com.zalleto.sipweb.api.tribunal.mg;

import br.com.zalleto.sip.persistence.vo.OrgaoDoTetoVO;
import javax.ejb.Local;

@Local
public interface OrgaoTetoService {

    OrgaoDoTetoVO find(String codigo);
}
