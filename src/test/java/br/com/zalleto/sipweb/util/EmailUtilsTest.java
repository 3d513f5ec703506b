/*
 * Sends one HTML message through the container's EnviosServiceImpl to a local fake SMTP server
 * that expects user "rh" and password "secret". It then checks how EmailUtils maps failures: a
 * wrong password, a port with no server and an entity without mail settings each raise their own
 * exception.
 */
package br.com.zalleto.sipweb.util;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.integracao.apiEmailSms.EnviosService;
import br.com.zalleto.sip.integracao.apiEmailSms.impl.EnviosServiceImpl;
import br.com.zalleto.sip.persistence.entity.EntidadeSipweb;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.TestDb;
import br.com.zalleto.sipweb.exception.AuthenticationEmailFailedException;
import br.com.zalleto.sipweb.exception.ConnectionTimeOutException;
import br.com.zalleto.sipweb.impl.SolicitacoesTestData;
import org.junit.jupiter.api.Test;

class EmailUtilsTest {

    /**
     * The password is stored Base64-encoded, so the code under test must decode it before logging
     * in; "secret" matches the fake server's credentials, and any other value fails
     * authentication.
     */
    static EntidadeSipweb conta(int porta, String senha) {
        EntidadeSipweb c = new EntidadeSipweb();
        c.setEmail("rh@pref.test");
        c.setSmtp("localhost");
        c.setPortaSmtp(porta);
        c.setEmailAutenticavel(true);
        c.setEmailUsuario("rh");
        c.setSenhaEmail(java.util.Base64.getEncoder().encodeToString(senha.getBytes()));
        return c;
    }

    @Test
    void sendsThroughEntityAccountAndMapsFailures() throws Exception {
        int porta = TestDb.freePort();
        SolicitacoesTestData.Smtp smtp = new SolicitacoesTestData.Smtp(porta, "rh@pref.test", "rh", "secret");
        try {
            EnviosService envios = SipwebContainer.lookup(EnviosServiceImpl.class);
            envios.enviarEmail("chefe@pref.test", "Chefe", null, "Assunto", "<p>Olá</p>", conta(porta, "secret"), "x");
            // The captured text starts with the subject and a newline, and the body check stops at
            // "<p>Ol" so it does not depend on how the accented letter is encoded.
            assertTrue(smtp.mensagens().get(0).startsWith("Assunto\n"));
            assertTrue(smtp.mensagens().get(0).contains("<p>Ol"));

            EmailUtils u = EmailUtils.getInstance();
            // The same account with the password "errada" must be turned into
            // AuthenticationEmailFailedException rather than a generic mail error.
            assertThrows(AuthenticationEmailFailedException.class, () -> {
                var e = u.getHtmlEmail(conta(porta, "errada"));
                e.addTo("chefe@pref.test");
                e.setHtmlMsg("x");
                u.sendEmail(e);
            });
        } finally {
            smtp.stop();
        }
        // This runs after the fake server is stopped and targets port 1, where no server is
        // expected, so the failed connection must map to ConnectionTimeOutException.
        var e = EmailUtils.getInstance().getHtmlEmail(conta(1, "secret"));
        e.addTo("chefe@pref.test");
        e.setHtmlMsg("x");
        assertThrows(ConnectionTimeOutException.class, () -> EmailUtils.getInstance().sendEmail(e));
        // A bare entity has no SMTP host or address, and building the email must already refuse it
        // with BusinessException.
        assertThrows(BusinessException.class, () -> EmailUtils.getInstance().getHtmlEmail(new EntidadeSipweb()));
    }
}
