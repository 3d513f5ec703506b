package br.com.zalleto.sip.integracao.apiEmailSms;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.EntidadeSipweb;
import br.com.zalleto.sipweb.exception.AuthenticationEmailFailedException;
import javax.ejb.Local;
import org.apache.commons.mail.EmailException;

/** Sending of e-mails through the entity's account. Implementation owned by area B (requests). */
@Local
public interface EnviosService {

    /**
     * Sends an HTML e-mail to one address.
     * @param copia address in copy, or null
     * @param identificador CNPJ of the entity, for the sender's identification
     */
    void enviarEmail(String destinatario, String nomeDestinatario, String copia, String assunto, String html,
            EntidadeSipweb conta, String identificador) throws BusinessException, EmailException, AuthenticationEmailFailedException;
}
