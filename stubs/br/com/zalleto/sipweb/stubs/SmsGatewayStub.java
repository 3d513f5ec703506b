package br.com.zalleto.sipweb.stubs;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the HTTP SMS gateway of util/SmsUtils (GET /webservices/http.php?metodo=envio&usuario=&senha=
 * &celular=&mensagem=, message in ISO-8859-1). Checks user and password against its own settings: a bad login
 * answers 200 with an "erro" body, a missing number answers 400; each accepted message is kept in {@link #enviadas}.
 * Standalone: java SmsGatewayStub [port] [user] [password] (defaults 8089 sipweb sipweb).
 */
public class SmsGatewayStub {

    /** Accepted messages: celular and mensagem. */
    public final List<String[]> enviadas = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public SmsGatewayStub(int port, String usuario, String senha) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/webservices/http.php", ex -> {
            Map<String, String> q = new HashMap<>();
            for (String kv : ex.getRequestURI().getRawQuery().split("&")) {
                String[] p = kv.split("=", 2);
                q.put(p[0], p.length < 2 ? "" : URLDecoder.decode(p[1], StandardCharsets.ISO_8859_1));
            }
            int status = 200;
            String body;
            if (!"envio".equals(q.get("metodo")) || !usuario.equals(q.get("usuario")) || !senha.equals(q.get("senha"))) {
                body = "ERRO: usuario ou senha invalidos";
            } else if (q.get("celular") == null || q.get("celular").isBlank()) {
                status = 400;
                body = "celular ausente";
            } else {
                enviadas.add(new String[]{q.get("celular"), q.get("mensagem")});
                body = "OK " + enviadas.size();
            }
            byte[] b = body.getBytes(StandardCharsets.ISO_8859_1);
            ex.sendResponseHeaders(status, b.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(b);
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new SmsGatewayStub(args.length > 0 ? Integer.parseInt(args[0]) : 8089, args.length > 1 ? args[1] : "sipweb",
                args.length > 2 ? args[2] : "sipweb");
    }
}
