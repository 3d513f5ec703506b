package br.com.zalleto.sip.business.api;

import br.com.zalleto.sip.persistence.entity.Responsavel;
import javax.ejb.Local;

/** Reading of the entities' general settings. */
@Local
public interface CadastroParametroService {

    /** The entity's person responsible for the electronic information, or null. */
    Responsavel getResponsavelInformacaoEletronica(String entidadeCodigo);
}
