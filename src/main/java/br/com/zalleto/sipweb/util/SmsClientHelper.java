/*
 * Static factory of Jersey 1 clients for the SMS gateway; it cannot be instantiated. Each call
 * returns a new Client with a 10-second connect timeout and a 30-second read timeout.
 */
package br.com.zalleto.sipweb.util;

import com.sun.jersey.api.client.Client;

/** HTTP client of the SMS gateway. */
public final class SmsClientHelper {

    private SmsClientHelper() {
    }

    public static Client createClient() {
        // Jersey 1 needs its own JAX-RS runtime when a JAX-RS 2 API is first on the class path
        if (System.getProperty("javax.ws.rs.ext.RuntimeDelegate") == null) {
            System.setProperty("javax.ws.rs.ext.RuntimeDelegate", "com.sun.ws.rs.ext.RuntimeDelegateImpl");
        }
        Client client = Client.create();
        // Jersey timeouts are in milliseconds: 10000 is 10 s to connect, and 30000 below is 30 s
        // to read.
        client.setConnectTimeout(10000);
        client.setReadTimeout(30000);
        return client;
    }
}
