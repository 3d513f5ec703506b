/*
 * Stateless bean that sends one HTML e-mail through the SMTP account EmailUtils configures from
 * the entity. It sets the charset, recipient, optional copy, subject and body, then sends, turning
 * connection and configuration failures into business failures.
 */
package br.com.zalleto.sip.integracao.apiEmailSms.impl;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.integracao.apiEmailSms.EnviosService;
import br.com.zalleto.sip.persistence.entity.EntidadeSipweb;
import br.com.zalleto.sipweb.exception.AuthenticationEmailFailedException;
import br.com.zalleto.sipweb.exception.ConnectionTimeOutException;
import br.com.zalleto.sipweb.exception.SMTPConfigutationException;
import br.com.zalleto.sipweb.util.EmailUtils;
import javax.ejb.Stateless;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.HtmlEmail;

/** Sends through the entity's own SMTP account (EmailUtils). */
@Stateless
public class EnviosServiceImpl implements EnviosService {

    /**
     * identificador is received but not read here.
     */
    @Override
    public void enviarEmail(String destinatario, String nomeDestinatario, String copia, String assunto, String html,
            EntidadeSipweb conta, String identificador) throws BusinessException, EmailException, AuthenticationEmailFailedException {
        HtmlEmail email = EmailUtils.getInstance().getHtmlEmail(conta);
        // UTF-8 keeps accented Portuguese text intact in subject and body.
        email.setCharset("UTF-8");
        email.addTo(destinatario, nomeDestinatario);
        // A null copia means the message goes without a copy.
        if (copia != null) {
            email.addCc(copia);
        }
        email.setSubject(assunto);
        email.setHtmlMsg(html);
        try {
            EmailUtils.getInstance().sendEmail(email);
        } catch (ConnectionTimeOutException | SMTPConfigutationException e) {
            throw new BusinessException(e.getMessage(), e);
        }
    }
}
