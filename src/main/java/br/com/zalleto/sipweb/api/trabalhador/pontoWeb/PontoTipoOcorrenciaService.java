/*
 * Local EJB contract that looks up occurrence types by code, by name or by either, and lists them.
 * It also reads, saves and deletes the links between a type and a time-card day.
 */
package br.com.zalleto.sipweb.api.trabalhador.pontoWeb;

import br.com.zalleto.sip.persistence.entity.Ponto;
import br.com.zalleto.sip.persistence.entity.PontoTipoOcorrencia;
import br.com.zalleto.sip.persistence.entity.TipoOcorrencia;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sipweb.vo.ReferenciaManutencaoBatidasVo;
import java.util.List;
import javax.ejb.Local;

/** Occurrence kinds and the occurrences put on time-card days. */
@Local
public interface PontoTipoOcorrenciaService {

    /**
     * The links are read for one worker within a maintenance reference.
     */
    List<PontoTipoOcorrencia> getPontoTipoOcorrencias(ReferenciaManutencaoBatidasVo referencia, TrabalhadorPK pkTrabalhador);

    TipoOcorrencia getTipoOcorrenciaByCodigo(Integer tipoOcorrenciaCodigo);

    TipoOcorrencia getTipoOcorrenciaByNome(String nome);

    /**
     * One string is matched as code or name, and a list comes back.
     */
    List<TipoOcorrencia> getTipoOcorrenciaByCodigoOrNome(String codigoOrNome);

    List<TipoOcorrencia> getTiposOcorrencia();

    /**
     * Returns a boolean that a caller can check before save, to learn whether the type is already
     * on that day.
     */
    boolean existsTipoOcorrenciaInPonto(TipoOcorrencia tipoOcorrencia, Ponto ponto);

    void save(PontoTipoOcorrencia pontoTipoOcorrencia);

    void delete(PontoTipoOcorrencia pontoTipoOcorrencia);
}
