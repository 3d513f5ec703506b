/*
 * Declares the local EJB contract for Holerite data. It provides months and reference types for a
 * TrabalhadorPK, Ficha Financeira data as lists, a web-service page and its page count,
 * HoleriteWsVo lists, a byte-array batch from a parameter map, and report builders returning
 * OutputStream. getTiposReferencias takes a ReferenciaMesVo, the type getMeses returns, so the
 * month list is read first.
 */
package br.com.zalleto.sipweb.api;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.Referencia;
import br.com.zalleto.sip.persistence.entity.ReferenciaTipo;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sipweb.vo.FichaFinanceiraEventoVo;
import br.com.zalleto.sipweb.vo.HoleriteVo;
import br.com.zalleto.sipweb.vo.ReferenciaMesVo;
import br.com.zalleto.sipweb.vo.ReferenciaTipoVo;
import br.com.zalleto.sipweb.vo.ws.FichaFinanceiraWebserviceVo;
import br.com.zalleto.sipweb.vo.ws.HoleriteWsVo;

import com.google.zxing.WriterException;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.ejb.Local;

import net.sf.jasperreports.engine.JRException;

@Local
public interface HoleriteService {

    List<ReferenciaMesVo> getMeses(TrabalhadorPK trabalhadorPK);

    List<ReferenciaTipoVo> getTiposReferencias(TrabalhadorPK trabalhadorPK, ReferenciaMesVo refMes);

    List<FichaFinanceiraEventoVo> getFichaFinanceira(Trabalhador trabalhador, Date dataInicio, Date dataFim);

    /**
     * anoMes is a single int here, while getFichaFinanceiraPaginas takes the same keys without it
     * and returns an int page count.
     */
    FichaFinanceiraWebserviceVo getFichaFinanceiraWebservice(String registroEmpresa, String matricula, String contrato, ReferenciaTipo referenciaTipo, int anoMes);

    int getFichaFinanceiraPaginas(String registroEmpresa, String matricula, String contrato, ReferenciaTipo referenciaTipo);

    /**
     * Declares five checked exceptions, including WriterException from ZXing, which that library
     * throws when encoding a barcode image fails.
     */
    OutputStream getRelatorioHolerite(TrabalhadorPK trabalhadorPK, int codigoReferencia, boolean isHtml, boolean possuiGraficoCustomizado)
        throws BusinessException, JRException, WriterException, IOException, SQLException;

    /**
     * This method and getRelatorioHistoricoFgts declare plain Exception, so callers must handle
     * any checked exception.
     */
    OutputStream getRelatorioFichaFinanceira(TrabalhadorPK trabalhadorPK, Date dataInicio, Date dataFim, boolean useAsync) throws Exception;

    OutputStream getRelatorioHistoricoFgts(TrabalhadorPK trabalhadorPK, Date dataAdmissao, Date added)
        throws Exception;

    /**
     * Both geHoleriteWsVo overloads take the same four keys and differ only in the period: an
     * Integer anoMes with a Short tipoMes, or a single String mes.
     */
    List<HoleriteWsVo> geHoleriteWsVo(String registro, String matricula, String contrato, String cpf, Integer anoMes, Short tipoMes) throws BusinessException;

    List<HoleriteWsVo> geHoleriteWsVo(String registro, String matricula, String contrato, String cpf, String mes) throws BusinessException;

    byte[] getHolerites(Map<String, Object> parametros) throws BusinessException;
    
    HoleriteVo getHolerite(Referencia referencia, Trabalhador trabalhador, Integer codigoHistorico) throws BusinessException;

    /**
     * Takes anoMes as a String, unlike the int anoMes of getFichaFinanceiraWebservice.
     */
    Referencia getReferencia(String registroEmpresa, String matricula, String contrato, String anoMes);

}
