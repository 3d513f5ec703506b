/*
 * Declares a local EJB contract with one lookup that returns DiariaWsVo values for a TrabalhadorPK
 * between two Dates and may throw the checked BusinessException.
 */
package br.com.zalleto.sipweb.api;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sipweb.vo.ws.DiariaWsVo;

import java.util.Date;
import java.util.List;

import javax.ejb.Local;

@Local
public interface DiariaService {

    List<DiariaWsVo> findByTrabalhadorAndPeriod(TrabalhadorPK pk, Date inicio, Date fim) throws BusinessException;

}
