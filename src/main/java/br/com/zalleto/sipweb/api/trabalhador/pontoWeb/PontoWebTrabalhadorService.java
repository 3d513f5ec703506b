/*
 * Local EJB contract for the worker's operations. It records a punch correction, reads punches for
 * a maintenance reference or time cards for a month, lists shift swaps and loads a workday by
 * entity and code.
 */
package br.com.zalleto.sipweb.api.trabalhador.pontoWeb;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.Jornada;
import br.com.zalleto.sip.persistence.entity.Ponto;
import br.com.zalleto.sip.persistence.entity.PontoTrocaTurno;
import br.com.zalleto.sip.persistence.entity.PontoWebAlteracao;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.enums.PontoWebTipo;
import br.com.zalleto.sip.persistence.vo.ReferenciaMinVo;
import br.com.zalleto.sipweb.vo.BatidaSipWebVo;
import br.com.zalleto.sipweb.vo.ReferenciaManutencaoBatidasVo;
import java.util.Date;
import java.util.List;
import javax.ejb.Local;

/** The worker's side of the web time clock: corrections, monthly grid, time card. */
@Local
public interface PontoWebTrabalhadorService {

    /**
     * The correction comes with its punch date, its type and its time as a String, and the call
     * may throw BusinessException.
     */
    PontoWebAlteracao saveAlteracao(PontoWebAlteracao novaAlteracao, Date dataBatida, TrabalhadorPK pkTrabalhador,
            PontoWebTipo tipoAlteracao, String horarioAlteracao) throws BusinessException;

    /**
     * Takes a ReferenciaManutencaoBatidasVo, whereas findPontosBy takes a ReferenciaMinVo, so
     * callers must build the matching kind.
     */
    List<BatidaSipWebVo> findBatidasBy(TrabalhadorPK pkTrabalhador, ReferenciaManutencaoBatidasVo referencia);

    List<Ponto> findPontosBy(ReferenciaMinVo referencia, TrabalhadorPK pkTrabalhador);

    List<PontoTrocaTurno> getTrocasDeTurno(TrabalhadorPK pkTrabalhador);

    /**
     * Looked up by an entity code plus a Short jornada code, not by worker.
     */
    Jornada getJornadaTrabalhador(String entidadeCodigo, Short jornadaCodigo);
}
