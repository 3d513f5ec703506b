/*
 * Declares the local contract for recording PontoWeb clock entries from a card number with
 * coordinates and IP, listing them by worker and reference period, grouping entries per worker for
 * a month, and building a history report as bytes.
 */
package br.com.zalleto.sipweb.api;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.PontoWeb;
import br.com.zalleto.sip.persistence.entity.Subdivisao;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.vo.ReferenciaMinVo;
import br.com.zalleto.sipweb.exception.AuthorizationPontoWebException;
import br.com.zalleto.sipweb.exception.NumeroCartaoNotFoundExcepetion;
import br.com.zalleto.sipweb.vo.PontoOfTrabalhadorVo;
import br.com.zalleto.sipweb.vo.PontosOfTrabalhadorVo;

import java.util.Date;
import java.util.List;

import javax.ejb.Local;

@Local
public interface PontoEletronicoService {

    /**
     * Three checked exceptions are declared, the last being Exception itself, so a caller's catch
     * for Exception also absorbs the two specific ones unless they are caught first.
     */
    public void registrarPontoWeb(Date dataHora, String numeroCartao, double latitude, double longitude, String ip,
            Integer programa, String Mensagem) throws AuthorizationPontoWebException, NumeroCartaoNotFoundExcepetion, Exception;

    public List<PontoWeb> getRegistrosPontosWeb();

    List<PontoWeb> getRegistrosPontoWeb(TrabalhadorPK trabalhadorPK, ReferenciaMinVo referencia);

    /**
     * The month is a primitive int, so no null can be passed to leave it unset.
     */
    List<PontosOfTrabalhadorVo> findBatidasWithPontoEletronico(List<Subdivisao> subdivisoes, Trabalhador trabalhador, int mes);

    List<PontoOfTrabalhadorVo> findBatidasOfTrabalhadorWithPontoEletronico(String matricula, String nome, Date mesAno, Date dia);  

    /**
     * The report comes back as a byte array rather than a stream, taking the same filters plus the
     * already fetched points list.
     */
    byte[] buildReportHistoricoOfBatida(String matricula, String nome, Date mesAno, Date dia, List<PontoOfTrabalhadorVo> pontos) throws BusinessException;

}
