/*
 * Declares the local EJB contract for CtrlMargemConsignavel data. It offers lookups by
 * registroEmpresa and cpf or by Trabalhador, Convenio lists by cpf, a report OutputStream, a
 * registration step per registroEntidade, and a CodigoDescricaoValorVO list for a competencia.
 */
package br.com.zalleto.sipweb.api;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.Convenio;
import br.com.zalleto.sip.persistence.entity.CtrlMargemConsignavel;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.vo.EntidadeMinVo;
import br.com.zalleto.vo.CodigoDescricaoValorVO;

import java.io.OutputStream;
import java.util.List;

import javax.ejb.Local;

import net.sf.jasperreports.engine.JRException;

@Local
public interface MargemConsignavelService {

    CtrlMargemConsignavel getMargemConsignavel(String registroEmpresa, String cpf);

    List<Convenio> getConvenios(String cpf);

    OutputStream getRelatorioMargemConsignavel(EntidadeMinVo entidade, Trabalhador trabalhador, String path) throws BusinessException, JRException;

    /**
     * Unlike the String overload, this one declares BusinessException and takes a
     * calcularDataMargem flag.
     */
    CtrlMargemConsignavel getMargemConsignavel(Trabalhador trabalhador, boolean calcularDataMargem) throws BusinessException;

    void registerMargemConsignavel(String registroEntidade) throws BusinessException;
    
    /**
     * competencia is a boxed Integer and so accepts null, and the method declares no checked
     * exception.
     */
    List<CodigoDescricaoValorVO> findConsignacoesFacultativas(Integer competencia, TrabalhadorPK trabalhadorPK, EntidadeMinVo entidade);

}
