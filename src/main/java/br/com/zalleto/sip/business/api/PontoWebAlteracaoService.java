package br.com.zalleto.sip.business.api;

import br.com.zalleto.sip.persistence.entity.PontoWeb;
import br.com.zalleto.sip.persistence.entity.PontoWebAlteracao;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import javax.ejb.Local;

/** Storage of punch corrections (PONTO_WEB_ALTERACAO). */
@Local
public interface PontoWebAlteracaoService {

    /** Inserts or updates the correction of the punch. */
    PontoWebAlteracao save(PontoWebAlteracao alteracao, PontoWeb pontoWeb);

    /** Registro of the worker in charge of the worker's subdivision, or null. */
    String findRegistroResponsavelBy(TrabalhadorPK trabalhadorPK);
}
