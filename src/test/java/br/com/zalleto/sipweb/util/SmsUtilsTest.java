/*
 * Drives SmsUtils against SmsGatewayStub on a port the system picks. It checks that an accepted
 * message arrives unchanged, accented text included, and that an empty number and a wrong password
 * each end in SendSmsFailedException with its own message.
 */
package br.com.zalleto.sipweb.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import br.com.zalleto.sip.persistence.entity.EntidadeSipweb;
import br.com.zalleto.sipweb.exception.SendSmsFailedException;
import br.com.zalleto.sipweb.stubs.SmsGatewayStub;
import java.util.Base64;
import org.junit.jupiter.api.Test;

class SmsUtilsTest {

    @Test
    void sendsThroughGatewayAndFailsOnBadLoginOrStatus() throws Exception {
        // Port 0 lets the system choose a free port, which getPort then reports to the entity.
        SmsGatewayStub gateway = new SmsGatewayStub(0, "pref", "segredo");
        try {
            EntidadeSipweb e = new EntidadeSipweb();
            e.setSmsHost("http://localhost");
            e.setSmsPort(gateway.getPort());
            e.setSmsUsuario("pref");
            // As with the mail account, the SMS password is kept Base64-encoded, and SmsUtils must
            // decode it to match the stub's "segredo".
            e.setSmsSenha(Base64.getEncoder().encodeToString("segredo".getBytes()));
            SmsUtils.getInstance().sendSms(e, "11999990000", "Ponto registrado às 08:00");
            // Comparing "às" as it arrives checks that the message travels in ISO-8859-1 without
            // corruption.
            assertArrayEquals(new String[]{"11999990000", "Ponto registrado às 08:00"}, gateway.enviadas.get(0));

            // An empty number makes the stub answer 400, and SmsUtils puts that status code in its
            // message.
            assertEquals("Ocorreu um erro ao enviar o SMS, código do status: 400",
                    assertThrows(SendSmsFailedException.class, () -> SmsUtils.getInstance().sendSms(e, "", "x")).getMessage());
            // The stub answers a bad login with status 200 and an error body, so the
            // authentication message must come from reading the body, not the status.
            e.setSmsSenha(Base64.getEncoder().encodeToString("errada".getBytes()));
            assertEquals("Ocorreu um erro de autenticação",
                    assertThrows(SendSmsFailedException.class, () -> SmsUtils.getInstance().sendSms(e, "11999990000", "x")).getMessage());
        } finally {
            gateway.stop();
        }
    }
}
