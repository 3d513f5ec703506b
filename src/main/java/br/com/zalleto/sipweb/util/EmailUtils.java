/*
 * Builds Commons Email HtmlEmail messages from an entity's sender settings and sends them, turning
 * send failures into specific application exceptions. Callers take the shared instance from
 * getInstance, build a message from an Entidade or directly from its EntidadeSipweb, fill in
 * content, then pass it to sendEmail. The Entidade overload only rejects null and delegates to the
 * EntidadeSipweb overload. That overload validates the sender address and host, sets host and
 * port, and adds credentials and transport security for authenticated accounts.
 */
package br.com.zalleto.sipweb.util;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.Entidade;
import br.com.zalleto.sip.persistence.entity.EntidadeSipweb;
import br.com.zalleto.sip.persistence.entity.SipMailSecurityType;
import br.com.zalleto.sipweb.exception.AuthenticationEmailFailedException;
import br.com.zalleto.sipweb.exception.ConnectionTimeOutException;
import br.com.zalleto.sipweb.exception.SMTPConfigutationException;
import br.com.zalleto.util.criptografy.LoginCriptografyFactory;

import com.sun.mail.smtp.SMTPAddressFailedException;

import java.net.ConnectException;
import java.net.UnknownHostException;

import javax.mail.AuthenticationFailedException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.mail.Email;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.HtmlEmail;

public class EmailUtils {

    /**
     * Created on the first getInstance call and reused for every later call.
     */
    private static EmailUtils instance;

    public static EmailUtils getInstance() {
        if (instance == null) {
            instance = new EmailUtils();
        }
        return instance;
    }

    public HtmlEmail getHtmlEmail(Entidade entidade) throws BusinessException {
        if (entidade == null)
            throw new BusinessException(
                    "O sistema não está devidamente configurado, não existe um e-mail de envio configurado. Por favor entre em contato com o RH.");
        return getHtmlEmail(entidade.getSipweb());
    }

    public HtmlEmail getHtmlEmail(EntidadeSipweb entidadeSipweb) throws BusinessException {
        // A sender address and an SMTP host are both required, so blank values are rejected here
        // instead of failing later at send time.
        if (entidadeSipweb == null || StringUtils.isBlank(entidadeSipweb.getEmail()) || StringUtils.isBlank(entidadeSipweb.getSmtp())) {
            throw new BusinessException("O sistema não está devidamente configurado, não existe um e-mail de envio configurado. Por favor entre em contato com o RH.");
        }

        HtmlEmail email = new HtmlEmail();
        try {
            email.setFrom(entidadeSipweb.getEmail());
        } catch (EmailException ex) {
            throw new BusinessException("Endereço de e-mail inválido");
        }
        email.setHostName(entidadeSipweb.getSmtp());
        // getPortaSmtp must not be null, because shortValue is called on it directly.
        email.setSmtpPort(entidadeSipweb.getPortaSmtp().shortValue());

        // Credentials and SSL or STARTTLS settings are applied only for authenticated accounts;
        // otherwise the message connects with host and port alone.
        if (entidadeSipweb.getEmailAutenticavel()) {
            String passwordEntidade = getCleanPassword(entidadeSipweb.getSenhaEmail());

            // falls back to the sender address when no separate user name is set
            if (entidadeSipweb.getEmailUsuario() == null) {
                email.setAuthentication(entidadeSipweb.getEmail(), passwordEntidade);
            } else {
                email.setAuthentication(entidadeSipweb.getEmailUsuario(), passwordEntidade);
            }

            // A security type other than SSL or TLS, including null, leaves both SSL-on-connect
            // and STARTTLS off.
            if (SipMailSecurityType.SSL.equals(entidadeSipweb.getEmailSecurityType())) {
                email.setSSLOnConnect(true);

            } else if (SipMailSecurityType.TLS.equals(entidadeSipweb.getEmailSecurityType())) {
                email.setStartTLSRequired(true);
                email.setStartTLSEnabled(true);
            }
        }
        return email;
    }

    public void sendEmail(Email email) throws AuthenticationEmailFailedException, EmailException,
            ConnectionTimeOutException, SMTPConfigutationException {
        try {
            email.send();
        } catch (EmailException e) {
            // translate the underlying cause into a more specific exception
            Throwable rootException = ExceptionUtils.getRootCause(e);

            if (rootException instanceof UnknownHostException || rootException instanceof SMTPAddressFailedException) {
                throw new SMTPConfigutationException();

            } else if (rootException instanceof AuthenticationFailedException) {
                throw new AuthenticationEmailFailedException();

            } else if (rootException instanceof ConnectException) {
                throw new ConnectionTimeOutException();

            } else {
                throw e;
            }
        }
    }

    /**
     * Converts the stored password to clear text through the Sipweb login cryptography helper
     * before it is set as the SMTP password.
     */
    private String getCleanPassword(String cryptedPassword) {
        return LoginCriptografyFactory.getNewLoginCriptografySipweb().getCleanText(cryptedPassword);

    }

}
