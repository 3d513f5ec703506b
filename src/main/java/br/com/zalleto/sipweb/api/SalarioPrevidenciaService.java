/*
 * Declares the local contract for listing SalarioPrevidenciaVo rows for a worker key and for
 * rendering a report from a Trabalhador and a ContratoVo into an OutputStream.
 */
package br.com.zalleto.sipweb.api;

import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sipweb.vo.ContratoVo;
import br.com.zalleto.sipweb.vo.SalarioPrevidenciaVo;

import java.io.OutputStream;
import java.util.List;

import javax.ejb.Local;

@Local
public interface SalarioPrevidenciaService {

    public List<SalarioPrevidenciaVo> getSalariosPrevidenciasVo(TrabalhadorPK trabalhadorPK);

    /**
     * Declares a bare Exception, so callers must catch Exception itself.
     */
    public OutputStream getRelatorioSalariosPrevidencia(Trabalhador trabalhador, ContratoVo contrato) throws Exception;

}
