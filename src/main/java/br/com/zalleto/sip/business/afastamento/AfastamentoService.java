package br.com.zalleto.sip.business.afastamento;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.MovimentoSefip;
import javax.ejb.Local;

/** Posting of leaves of absence. */
@Local
public interface AfastamentoService {

    /** Saves a new leave (id from GEN_MOVTOSEFIP, set on the object) with its CIDs. */
    void save(MovimentoSefip movimentoSefip) throws BusinessException;
}
