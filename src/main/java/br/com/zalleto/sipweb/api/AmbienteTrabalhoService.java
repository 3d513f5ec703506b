/*
 * Declares a local EJB contract, callable only from code in the same application, with one lookup
 * that takes an AmbienteTrabalhoPK key and returns a list of AmbienteTrabalhoFatorRisco entities.
 */
package br.com.zalleto.sipweb.api;

import br.com.zalleto.sip.persistence.entity.AmbienteTrabalhoFatorRisco;
import br.com.zalleto.sip.persistence.entity.AmbienteTrabalhoPK;

import java.util.List;

import javax.ejb.Local;

@Local
public interface AmbienteTrabalhoService {

    List<AmbienteTrabalhoFatorRisco> fatoresRiscoAndEpiByAmbiente(AmbienteTrabalhoPK pk);

}
