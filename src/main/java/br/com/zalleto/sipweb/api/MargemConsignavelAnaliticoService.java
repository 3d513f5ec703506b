/*
 * Declares a local EJB contract with one report builder that takes an EntidadeMinVo and a
 * TrabalhadorPK and returns an OutputStream, declaring BusinessException and JRException.
 */
package br.com.zalleto.sipweb.api;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.vo.EntidadeMinVo;

import java.io.OutputStream;

import javax.ejb.Local;

import net.sf.jasperreports.engine.JRException;

@Local
public interface MargemConsignavelAnaliticoService {

    OutputStream getRelatorio(EntidadeMinVo entidade, TrabalhadorPK trabalhadorPK) throws BusinessException, JRException;

}
