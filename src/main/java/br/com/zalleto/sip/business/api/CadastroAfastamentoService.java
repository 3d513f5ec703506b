package br.com.zalleto.sip.business.api;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.Pericia;
import javax.ejb.Local;

/** Leaves of absence of workers. */
@Local
public interface CadastroAfastamentoService {

    /**
     * Puts the examined worker on leave: a MovimentoSefip over the examination's start and end
     * dates with the expert's leave code, and the expert's CID.
     */
    void afastarTrabalhador(Pericia pericia) throws BusinessException;
}
