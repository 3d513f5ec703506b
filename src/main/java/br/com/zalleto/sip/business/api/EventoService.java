package br.com.zalleto.sip.business.api;

import br.com.zalleto.sip.persistence.entity.Evento;
import javax.ejb.Local;

/** Payroll events of an entity. */
@Local
public interface EventoService {

    /** The event with the code, or null. */
    Evento getEventoByCodigo(String entidade, String codigo);

    /** The first event (lowest code) of the classification code, or null. */
    Evento getByEntidadeAndClassificacao(String entidade, String classificacao);
}
