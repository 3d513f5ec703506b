/*
 * Tests finding an active worker's key by directory user name and by time-clock card number,
 * through two service interfaces, and listing the stored fingerprints. Worker 2 gets a dismissal
 * date of yesterday. Every lookup of worker 2 must fail, and its fingerprint must be missing from
 * the list.
 */
package br.com.zalleto.sipweb.impl.ws;

import static br.com.zalleto.sipweb.TestDb.sql;
import static br.com.zalleto.sipweb.impl.ws.WsTestData.trabalhador;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.api.tribunal.mg.TrabalhadorByLdapService;
import br.com.zalleto.sipweb.api.tribunal.mg.TrabalhadorByService;
import org.junit.jupiter.api.Test;

class TrabalhadorByServiceImplTest {

    private final TrabalhadorByService service = SipwebContainer.lookup(TrabalhadorByServiceImpl.class);
    /**
     * The same directory lookup is also reached through this second interface, whose method
     * returns the key in the same way.
     */
    private final TrabalhadorByLdapService ldapService = SipwebContainer.lookup(TrabalhadorByLdapServiceImpl.class);

    @Test
    void findsActiveWorkerKeyByDirectoryUserAndCardAndListsFingerprints() throws Exception {
        WsTestData.clear("L1", "TRABALHADOR", "PESSOA_BIOMETRIA");
        trabalhador("L1", "1", null, null, "1", "2020-01-01");
        trabalhador("L1", "2", null, null, "3", "2020-01-01");
        // The user name and card number are built from the register, so worker 1 gets 'user.1' and
        // 'C1' and worker 2 gets 'user.2' and 'C2'.
        sql("UPDATE TRABALHADOR SET USUARIO_LDAP = 'user.' || REGISTRO, NUMEROCARTAO = 'C' || REGISTRO WHERE EMPRESA = 'L1'");
        // A dismissal date of yesterday makes worker 2 inactive whatever day the test runs.
        sql("UPDATE TRABALHADOR SET DTDEMISSAO = CURRENT_DATE - 1 WHERE EMPRESA = 'L1' AND REGISTRO = '2'");
        sql("INSERT INTO PESSOA_BIOMETRIA (ID, EMPRESA, REGISTRO, DIGITAL) VALUES (9101, 'L1', '1', 'digital-1')");
        sql("INSERT INTO PESSOA_BIOMETRIA (ID, EMPRESA, REGISTRO, DIGITAL) VALUES (9102, 'L1', '2', 'digital-2')");

        TrabalhadorPK pk = service.findFirstAtivoByLdap("user.1");
        assertEquals("L1", pk.getEntidade());
        assertEquals("1", pk.getRegistro());
        assertEquals("1", ldapService.findFirsAtivoBy("user.1").getRegistro());
        assertEquals("1", service.findFirstAtivoByCartaoPonto("C1").getRegistro());
        // All three lookups report a worker who is not active by throwing ClassNotFoundException
        // rather than returning null.
        assertThrows(ClassNotFoundException.class, () -> service.findFirstAtivoByLdap("user.2"));
        assertThrows(ClassNotFoundException.class, () -> ldapService.findFirsAtivoBy("user.2"));
        assertThrows(ClassNotFoundException.class, () -> service.findFirstAtivoByCartaoPonto("C2"));

        // Each fingerprint entry carries the card number read from the worker row next to its
        // stored digital.
        assertTrue(service.findBiometrias().stream().anyMatch(b -> "C1".equals(b.getNumeroCartao()) && "digital-1".equals(b.getDigital())));
        assertTrue(service.findBiometrias().stream().noneMatch(b -> "C2".equals(b.getNumeroCartao())));
    }
}
