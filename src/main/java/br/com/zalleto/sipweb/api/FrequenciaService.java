/*
 * Declares the local EJB contract for absence and attendance queries. It returns FaltaVo and
 * MovimentoSefipVo lists for a registro and Periodo, FaltaWsVo values by year and month, and
 * FrequenciaVO lists from several lookups. The FrequenciaVO lookups differ in how they pick
 * records: by inscricao, by registro and matricula, by matricula and contrato, or by date range
 * alone. Every one of them takes tipo and condicao Integers.
 */
package br.com.zalleto.sipweb.api;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.commons.util.Periodo;
import br.com.zalleto.sipweb.vo.FaltaVo;
import br.com.zalleto.sipweb.vo.FrequenciaVO;
import br.com.zalleto.sipweb.vo.MovimentoSefipVo;
import br.com.zalleto.sipweb.vo.TipoAusencia;
import br.com.zalleto.sipweb.vo.ws.FaltaWsVo;

import java.util.Date;
import java.util.List;

import javax.ejb.Local;

import org.joda.time.Interval;

@Local
public interface FrequenciaService {

    List<FaltaVo> getFaltasSipweb(String registro, Periodo periodo);

    /**
     * Year is an Integer and month a Short here, unlike the Periodo used by the two sipweb
     * methods.
     */
    List<FaltaWsVo> getFaltasWS(String registro, Integer ano, Short mes);

    List<MovimentoSefipVo> getAfastamentosSipweb(String registro, Periodo periodo);

    List<FrequenciaVO> getFrequenciasWS(String inscricao, Date dataInicio, Date dataFim, Integer tipo, Integer condicao);
    
    List<FrequenciaVO> getFrequenciasWS(Date intervaloInicio, Date intervaloFim, Integer tipoFrequencia, Integer condicao);

    List<FrequenciaVO> getFrequenciasWS(String inscricao, Date dataInicio, Date dataFim, TipoAusencia tipoAusencia, Integer tipo, Integer condicao);

    List<FrequenciaVO> getFrequenciasByRegistroWS(String registro, String matricula, Date dataInicio, Date dataFim, Integer tipo, Integer condicao);

    List<FrequenciaVO> getFrequenciasByMatriculaContratoWS(String matricula, Integer contrato, Integer  dias, Date dataInicio, Date dataFim, Integer tipo, Integer condicao);
    
    /**
     * The three Interval lookups take a Joda-Time Interval instead of two Dates and are the only
     * methods here that declare BusinessException.
     */
    List<FrequenciaVO> getFrequenciasIncluidosWS(String inscricao, Interval intervalo, Integer tipo, Integer condicao) throws BusinessException;

    List<FrequenciaVO> getFrequenciasAlteradosWS(String inscricao, Interval intervalo, Integer tipo, Integer condicao) throws BusinessException;

    List<FrequenciaVO> getFrequenciasExcluidosWS(String inscricao, Interval intervalo, Integer tipo, Integer condicao) throws BusinessException;
}
