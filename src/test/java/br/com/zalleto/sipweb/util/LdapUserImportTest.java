/*
 * Checks LdapUserImport against an in-memory LDAP server that offers StartTLS with a self-signed
 * certificate. The client connects through a local relay that records every byte it sends. The
 * test expects only person-category accounts to be listed, a wrong password to raise
 * NamingException, and neither password to appear in the recorded traffic. The process-wide
 * default SSLContext is replaced with a trust-all one during the test and restored afterwards.
 */
package br.com.zalleto.sipweb.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import br.com.zalleto.sipweb.TestDb;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;
import com.unboundid.util.ssl.TrustAllTrustManager;
import com.unboundid.util.ssl.cert.ManageCertificates;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import javax.naming.NamingException;
import javax.net.ssl.SSLContext;
import org.junit.jupiter.api.Test;

class LdapUserImportTest {

    @Test
    void listsPersonAccountsOfTheDirectory() throws Exception {
        InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("dc=sip,dc=local");
        cfg.addAdditionalBindCredentials("cn=admin", "segredo");
        // With no schema the server accepts the "user" class and the "objectCategory" attribute
        // without definitions.
        cfg.setSchema(null);
        // The port is a Short in LdapUserImport: listen below 32768.
        int port = TestDb.freePort();
        File keyStore = new File(Files.createTempDirectory("ldap").toFile(), "server.p12");
        // Writes a self-signed certificate for CN=localhost, with localhost as DNS alternative
        // name, into a PKCS12 keystore, so the name matches the host the client dials.
        ManageCertificates.main(InputStream.nullInputStream(), OutputStream.nullOutputStream(), System.err,
                "generate-self-signed-certificate", "--keystore", keyStore.getPath(), "--keystore-password", "segredo",
                "--keystore-type", "PKCS12", "--alias", "server", "--subject-dn", "CN=localhost",
                "--subject-alternative-name-dns", "localhost");
        SSLUtil serverSsl = new SSLUtil(new KeyStoreKeyManager(keyStore, "segredo".toCharArray(), "PKCS12", null), null);
        // A plain LDAP listener that is given a socket factory offers StartTLS, so the session
        // starts in clear text and switches to TLS on request.
        cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", null, port, serverSsl.createSSLSocketFactory()));
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(cfg);
        server.startListening();
        // The client talks to the server through a relay that records what the client sends.
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        int relayPort = TestDb.freePort();
        ServerSocket relay = new ServerSocket(relayPort);
        // Accepts clients until relay.close() makes accept throw. Each connection gets one pump
        // per direction.
        new Thread(() -> {
            try {
                while (true) {
                    Socket client = relay.accept();
                    Socket upstream = new Socket("localhost", port);
                    // Server-to-client bytes go to a throwaway buffer; only client-to-server bytes
                    // land in wire.
                    new Thread(() -> copy(upstream, client, new ByteArrayOutputStream())).start();
                    new Thread(() -> copy(client, upstream, wire)).start();
                }
            } catch (IOException closed) {
                // the relay was closed
            }
        }).start();
        SSLContext defaultContext = SSLContext.getDefault();
        // Trusts any certificate so that a client using the default context accepts the
        // self-signed one.
        SSLContext.setDefault(new SSLUtil(new TrustAllTrustManager()).createSSLContext());
        try {
            server.add("dn: dc=sip,dc=local", "objectClass: domain", "dc: sip");
            // Of the two user entries, one is a person and one a computer; the import must return
            // only the person.
            server.add("dn: cn=Maria Silva,dc=sip,dc=local", "objectClass: user", "objectCategory: person",
                    "cn: Maria Silva", "sAMAccountName: msilva");
            server.add("dn: cn=Impressora,dc=sip,dc=local", "objectClass: user", "objectCategory: computer",
                    "cn: Impressora", "sAMAccountName: imp01");
            // The client is pointed at the relay, not the server, so its traffic passes through
            // the recorder.
            List<LdapUserImport.Data> users = new LdapUserImport("localhost", (short) relayPort, "cn=admin", "segredo", "dc=sip,dc=local").getUsers();
            assertEquals(1, users.size());
            assertEquals("Maria Silva", users.get(0).getNomeCompleto());
            assertEquals("msilva", users.get(0).getLogin());

            // A refused bind reaches the caller.
            assertThrows(NamingException.class, () -> new LdapUserImport("localhost", (short) relayPort, "cn=admin", "errada", "dc=sip,dc=local").getUsers());
            // The passwords went over StartTLS, never in clear text.
            String sent = wire.toString(StandardCharsets.ISO_8859_1);
            assertFalse(sent.contains("segredo") || sent.contains("errada"));
        } finally {
            // Restores the default context first, then stops the relay acceptor and shuts down the
            // server.
            SSLContext.setDefault(defaultContext);
            relay.close();
            server.shutDown(true);
        }
    }

    /**
     * Copies bytes until read signals end of stream, recording each chunk before forwarding it.
     * Try-with-resources closes both sockets, which also ends the pump running the other way.
     */
    private static void copy(Socket from, Socket to, ByteArrayOutputStream record) {
        try (from; to) {
            byte[] buffer = new byte[4096];
            for (int n; (n = from.getInputStream().read(buffer)) > 0; ) {
                record.write(buffer, 0, n);
                to.getOutputStream().write(buffer, 0, n);
            }
        } catch (IOException closed) {
            // either side hung up
        }
    }
}
