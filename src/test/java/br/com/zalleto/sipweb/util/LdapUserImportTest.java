/*
 * Starts an in-memory UnboundID directory with an admin bind and no schema, and seeds it with a
 * domain root, a person account and a computer account. The test then checks that LdapUserImport
 * returns only the person, mapping cn to the full name and sAMAccountName to the login. It also
 * checks that a wrong bind password raises NamingException.
 */
package br.com.zalleto.sipweb.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import br.com.zalleto.sipweb.TestDb;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import java.util.List;
import javax.naming.NamingException;
import org.junit.jupiter.api.Test;

class LdapUserImportTest {

    @Test
    void listsPersonAccountsOfTheDirectory() throws Exception {
        InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("dc=sip,dc=local");
        cfg.addAdditionalBindCredentials("cn=admin", "segredo");
        // With no schema the server skips validation, so objectClass user, objectCategory and
        // sAMAccountName are accepted without being defined.
        cfg.setSchema(null);
        // The port is a Short in LdapUserImport: listen below 32768.
        int port = TestDb.freePort();
        cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", port));
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(cfg);
        server.startListening();
        try {
            server.add("dn: dc=sip,dc=local", "objectClass: domain", "dc: sip");
            server.add("dn: cn=Maria Silva,dc=sip,dc=local", "objectClass: user", "objectCategory: person",
                    "cn: Maria Silva", "sAMAccountName: msilva");
            // This entry has objectCategory computer and must be filtered out, so the expected
            // count is 1, not 2.
            server.add("dn: cn=Impressora,dc=sip,dc=local", "objectClass: user", "objectCategory: computer",
                    "cn: Impressora", "sAMAccountName: imp01");
            // The arguments are host, port, bind DN, password and search base; the cast to short
            // is why the port must fit in a Short.
            List<LdapUserImport.Data> users = new LdapUserImport("localhost", (short) port, "cn=admin", "segredo", "dc=sip,dc=local").getUsers();
            assertEquals(1, users.size());
            assertEquals("Maria Silva", users.get(0).getNomeCompleto());
            assertEquals("msilva", users.get(0).getLogin());

            // A refused bind reaches the caller.
            assertThrows(NamingException.class, () -> new LdapUserImport("localhost", (short) port, "cn=admin", "errada", "dc=sip,dc=local").getUsers());
        } finally {
            // Passing true also closes connections still open, so a failed assertion leaves no
            // client bound.
            server.shutDown(true);
        }
    }
}
