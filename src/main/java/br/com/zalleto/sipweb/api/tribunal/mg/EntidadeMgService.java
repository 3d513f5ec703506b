/*
 * Local EJB contract that loads an entity's TCE-MG settings by entity code. It may throw
 * BusinessException.
 */
package br.com.zalleto.sipweb.api.tribunal.mg;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.EntidadeTceMg;
import javax.ejb.Local;

@Local
public interface EntidadeMgService {

    EntidadeTceMg getTribunalContasMg(String entidadeCodigo) throws BusinessException;
}
