/*
 * Sends an SMS through an HTTP GET to the gateway configured on an EntidadeSipweb, with the
 * credentials, phone number and text passed as query parameters. sendSms decrypts the stored
 * password through getCleanPassword before encoding it. It turns every failure into a
 * SendSmsFailedException whose message depends on the kind of error.
 */
package br.com.zalleto.sipweb.util;

import br.com.zalleto.sip.persistence.entity.EntidadeSipweb;
import br.com.zalleto.sipweb.exception.SendSmsFailedException;
import br.com.zalleto.util.criptografy.LoginCriptografyFactory;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class SmsUtils {

    private static SmsUtils smsUtils;

    /**
     * Created lazily on the first call and reused after that; the class keeps no other state.
     */
    public static SmsUtils getInstance() {
        if (smsUtils == null) {
            smsUtils = new SmsUtils();
        }
        return smsUtils;
    }

    public void sendSms(EntidadeSipweb entidadeSipweb,
                        String numeroCelular,
                        String message) throws SendSmsFailedException {

        try {

            if (entidadeSipweb == null) {
                // A missing entity raises the exception with no message, and the catch below
                // rethrows it unchanged.
                throw new SendSmsFailedException();
            }

            StringBuilder url = new StringBuilder();
            url.append(entidadeSipweb.getSmsHost());
            // The port is appended only when it is set and positive.
            if (entidadeSipweb.getSmsPort() != null && entidadeSipweb.getSmsPort() > 0) {
                url.append(":").append(entidadeSipweb.getSmsPort());
            }
            url.append("/webservices/http.php?metodo=envio");
            url.append("&usuario=").append(URLEncoder.encode(entidadeSipweb.getSmsUsuario(), "ISO-8859-1"));
            url.append("&senha=").append(URLEncoder.encode(getCleanPassword(entidadeSipweb.getSmsSenha()), "ISO-8859-1"));
            // A null phone number or message makes URLEncoder throw NullPointerException, which
            // ends in the generic failure message.
            url.append("&celular=").append(URLEncoder.encode(numeroCelular, "ISO-8859-1"));
            url.append("&mensagem=");
            // Every query value is URL-encoded in ISO-8859-1.
            url.append(URLEncoder.encode(message, "ISO-8859-1"));

            Client client = SmsClientHelper.createClient();
            ClientResponse response = null;
            WebResource webResource = client.resource(url.toString());
            response = webResource.accept("text/plain")
                    .header("Content-Type", "application/json;charset=ISO-8859-1")
                    .get(ClientResponse.class);

            // Any status other than 200 fails with that status in the message, before the body is
            // read.
            if (response.getStatus() != 200) {
                throw new SendSmsFailedException("Ocorreu um erro ao enviar o SMS, código do status: " + response.getStatus());
            }

            String responseText = response.getEntity(String.class);
            // A 200 reply whose body contains "erro" in any letter case still counts as a failure
            // and is reported as an authentication error.
            if (responseText.toLowerCase().contains("erro")) {
                throw new SendSmsFailedException("Ocorreu um erro de autenticação");
            }
        } catch (UnsupportedEncodingException e) {
            throw new SendSmsFailedException("Ocorreu um erro de enconding");
        } catch (Exception e) {
            // Checking the innermost cause means an UnknownHostException or ConnectException
            // wrapped by the client still gets the wrong-server-data message.
            // SendSmsFailedExceptions raised above pass through, and anything else gets the
            // generic message.
            if (ExceptionUtils.getRootCause(e) instanceof UnknownHostException
                    || ExceptionUtils.getRootCause(e) instanceof ConnectException) {
                throw new SendSmsFailedException("Ocorreu um erro ao enviar o SMS os dados do servidor SMS estão incorreto");
            } else if (e instanceof SendSmsFailedException) {
                throw e;
            } else {
                throw new SendSmsFailedException("Ocorreu um erro ao enviar o SMS");
            }
        }
    }

    /**
     * Decrypts the stored password with the Sipweb login cipher so the gateway receives clear
     * text.
     */
    private String getCleanPassword(String cryptedPassword) {
        return LoginCriptografyFactory.getNewLoginCriptografySipweb().getCleanText(cryptedPassword);
    }
}
