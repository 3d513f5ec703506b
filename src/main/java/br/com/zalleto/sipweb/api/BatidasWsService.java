/*
 * Declares the local EJB contract for BatidaWsVo and BatidaExternaWsVo values: two save methods
 * returning an int, a lookup by Integer id, the latest entries for a TrabalhadorPK up to a count,
 * and entries by company string and Date range.
 */
package br.com.zalleto.sipweb.api;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sipweb.vo.ws.BatidaExternaWsVo;
import br.com.zalleto.sipweb.vo.ws.BatidaWsVo;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import javax.ejb.Local;

@Local
public interface BatidasWsService {

    /**
     * Both save methods declare the checked BusinessException and ParseException, which callers
     * must catch or rethrow.
     */
    int save(BatidaWsVo batidaVo) throws BusinessException, ParseException;

    int savePorCartaoPonto(BatidaExternaWsVo batidaVo) throws BusinessException, ParseException;

    BatidaWsVo findBy(Integer id) throws ClassNotFoundException;

    List<BatidaWsVo> findLastsBy(TrabalhadorPK trabalhadorPK, int quantidade);
    
    List<BatidaExternaWsVo> findBatidasOfTrabalhadorByPeriodo(String empresa, Date inicio, Date fim);    
}
