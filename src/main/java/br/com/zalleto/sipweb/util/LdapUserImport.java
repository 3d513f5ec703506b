package br.com.zalleto.sipweb.util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Lists person accounts under baseDN as display name and login pairs, using a simple bind with the
 * given credentials.
 */
public class LdapUserImport {

    private final String serverName;
    private final Short serverPort;
    private final String login;
    private final String password;
    private final String baseDN;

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
        env.put(Context.PROVIDER_URL, String.format("ldap://%s:%d", this.serverName, this.serverPort));
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, this.login);
        env.put(Context.SECURITY_CREDENTIALS, this.password);
        // Referrals returned by the server are followed automatically instead of raising an
        // exception.
        env.put(Context.REFERRAL, "follow");

        DirContext dirContext = null;
        NamingEnumeration<?> results = null;
        try {
            dirContext = new InitialDirContext(env);

            SearchControls constraints = new SearchControls();
            constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
            String filter = "(&(objectClass=user)(objectCategory=person))";
            results = dirContext.search(this.baseDN, filter, constraints);

            while (results != null && results.hasMore()) {
                SearchResult sr = (SearchResult) results.next();
                // The name is relative to the search base, so baseDN is appended to address the
                // entry.
                String dn = sr.getName();
                // One extra request per user. A null ID list fetches every attribute.
                Attributes ar = dirContext.getAttributes(dn + "," + this.baseDN, null);
                if (ar != null) {
                    NamingEnumeration<? extends Attribute> all = ar.getAll();
                    while (all.hasMoreElements()) {
                        Attribute attr = all.nextElement();
                        if (attr.getID().equalsIgnoreCase("samAccountName")) {
                            // The display name is the value of the first RDN, so
                            // "CN=Name,OU=Staff" gives "Name". The login is the first value of
                            // sAMAccountName.
                            Data data = new Data(dn.split(",")[0].split("=")[1],
                                    attr.getAll().nextElement().toString());
                            resultList.add(data);
                        }
                    }
                }
            }
        } catch (Exception e) {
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
