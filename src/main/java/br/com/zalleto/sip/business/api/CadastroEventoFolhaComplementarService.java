package br.com.zalleto.sip.business.api;

import br.com.zalleto.sip.persistence.entity.EventoFolhaComplementar;
import javax.ejb.Local;

/** Events of workers for complementary payrolls. */
@Local
public interface CadastroEventoFolhaComplementarService {

    /** Inserts (numbering it from GEN_EVENTO_FOLHA_COMPLEMENTAR) or updates the event. */
    EventoFolhaComplementar saveEventoFolhaComplementar(EventoFolhaComplementar evento, boolean isNew);
}
