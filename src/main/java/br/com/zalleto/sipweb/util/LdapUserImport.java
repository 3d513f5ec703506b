/*
 * Connects to an LDAP server, upgrades the connection with StartTLS, binds with the stored account
 * and searches the whole subtree under baseDN for person user entries. For each hit it reads the
 * entry's attributes and builds a Data from the first RDN value of the entry name and its
 * samAccountName. The constructor only stores settings. getUsers opens and closes its own context
 * on every call.
 */
package br.com.zalleto.sipweb.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.StartTlsRequest;
import javax.naming.ldap.StartTlsResponse;

/**
 * Lists person accounts under baseDN as display name and login pairs, using a simple bind with the
 * given credentials, sent only after StartTLS has encrypted the connection.
 */
public class LdapUserImport {

    private final String serverName;
    private final Short serverPort;
    private final String login;
    private final String password;
    private final String baseDN;

    /**
     * This is an inner, non-static class, so each instance needs an enclosing LdapUserImport.
     */
    public class Data {

        private final String nomeCompleto;
        private final String login;

        public Data(String nomeCompleto, String login) {
            this.nomeCompleto = nomeCompleto;
            this.login = login;
        }

        public String getNomeCompleto() {
            return nomeCompleto;
        }

        public String getLogin() {
            return login;
        }
    }

    public LdapUserImport(String serverName, 
            Short serverPort, 
            String login,
            String password,
            String baseDN) {
        this.serverName = serverName;
        this.serverPort = serverPort;
        this.login = login;
        this.password = password;
        this.baseDN = baseDN;
    }

    public List<Data> getUsers() throws NamingException {
        List<Data> resultList = new ArrayList<>();

        Hashtable<String, String> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        // The URL is plain ldap. Encryption comes only from the StartTLS step below.
        env.put(Context.PROVIDER_URL, String.format("ldap://%s:%d", this.serverName, this.serverPort));
        // Referrals returned by the server are followed automatically.
        env.put(Context.REFERRAL, "follow");

        LdapContext dirContext = null;
        NamingEnumeration<?> results = null;
        try {
            dirContext = new InitialLdapContext(env, null);
            // Negotiation finishes before any credentials are added to the environment. An
            // IOException is wrapped as a CommunicationException so that callers only see
            // NamingException.
            try {
                ((StartTlsResponse) dirContext.extendedOperation(new StartTlsRequest())).negotiate();
            } catch (IOException e) {
                CommunicationException tlsFailure = new CommunicationException(e.getMessage());
                tlsFailure.setRootCause(e);
                throw tlsFailure;
            }
            dirContext.addToEnvironment(Context.SECURITY_AUTHENTICATION, "simple");
            dirContext.addToEnvironment(Context.SECURITY_PRINCIPAL, this.login);
            dirContext.addToEnvironment(Context.SECURITY_CREDENTIALS, this.password);
            // Reconnecting with the credentials now in the environment performs the simple bind
            // over the negotiated TLS channel.
            dirContext.reconnect(null);

            SearchControls constraints = new SearchControls();
            constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
            String filter = "(&(objectClass=user)(objectCategory=person))";
            results = dirContext.search(this.baseDN, filter, constraints);

            while (results != null && results.hasMore()) {
                SearchResult sr = (SearchResult) results.next();
                // The search returns names relative to baseDN, so the full DN is rebuilt by
                // appending baseDN.
                String dn = sr.getName();
                Attributes ar = dirContext.getAttributes(dn + "," + this.baseDN, null);
                if (ar != null) {
                    NamingEnumeration<? extends Attribute> all = ar.getAll();
                    while (all.hasMoreElements()) {
                        Attribute attr = all.nextElement();
                        if (attr.getID().equalsIgnoreCase("samAccountName")) {
                            // The display name is the value of the first RDN, so "CN=Sales
                            // Desk,OU=Staff" gives "Sales Desk". Only the first samAccountName
                            // value is used.
                            Data data = new Data(dn.split(",")[0].split("=")[1],
                                    attr.getAll().nextElement().toString());
                            resultList.add(data);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The error is printed and rethrown, and the finally block still closes the context.
            e.printStackTrace();
            throw e;
        } finally {
            if (dirContext != null) {
                dirContext.close();
            }
        }

        return resultList;
    }
}
