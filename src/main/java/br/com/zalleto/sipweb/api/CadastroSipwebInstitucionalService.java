/*
 * Declares the local EJB contract for SipwebInstitucional entities: save and delete taking the
 * entity, a list of all items, and one item fetched by int codigo.
 */
package br.com.zalleto.sipweb.api;

import br.com.zalleto.sip.persistence.entity.SipwebInstitucional;

import java.util.List;

import javax.ejb.Local;

@Local
public interface CadastroSipwebInstitucionalService {

    void delete(SipwebInstitucional institucional);

    void save(SipwebInstitucional institucional);

    List<SipwebInstitucional> getItems();

    SipwebInstitucional getItem(int codigo);

}
