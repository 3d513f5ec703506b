package br.com.zalleto.sipweb.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stands in for the SCPI SOAP service, another system's server, that impl/scpi/ws/IsvSCPIserviceStub calls. It answers
 * the SQLJSON operation (SOAP 1.1 POST on any path, elements exercicio and vSQL in http://tempuri.org/) by running the
 * received SELECT on its own database of that exercicio, and returns the rows as a JSON array of objects keyed by the
 * column labels in SQLJSONResponse/return. A bad exercicio or a failing query answers a SOAP fault.
 * Its databases are H2 ones, one per exercicio (a JDBC URL pattern with %s for the year), holding the accounting tables
 * the payroll commitments query reads, with just the columns it reads; they are created here on first use.
 * Standalone: java ScpiServiceStub [port] [url pattern] (defaults 8090 and jdbc:h2:./target/scpi%s;AUTO_SERVER=TRUE).
 */
public class ScpiServiceStub {

    private static final String NS = "http://tempuri.org/";
    private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String[] TABELAS = {
        "CREATE TABLE IF NOT EXISTS tabempresa (empresa INTEGER PRIMARY KEY, codaudesp VARCHAR(2))",
        "CREATE TABLE IF NOT EXISTS tabunidade (codlo INTEGER PRIMARY KEY, codaudesp VARCHAR(2))",
        "CREATE TABLE IF NOT EXISTS desdis (ficha INTEGER PRIMARY KEY, empresa INTEGER, codlo INTEGER, programa VARCHAR(4),"
                + " funcao VARCHAR(2), subfuncao VARCHAR(3), projativ VARCHAR(4), extra CHAR(1))",
        "CREATE TABLE IF NOT EXISTS despes (nempg INTEGER PRIMARY KEY, ficha INTEGER, categoria VARCHAR(1), grupo VARCHAR(1),"
                + " modalidade VARCHAR(2), elemento VARCHAR(2), desdobro VARCHAR(2), datae DATE, vadem NUMERIC(15, 2),"
                + " reffolha VARCHAR(7), empresafolha VARCHAR(10), folha_ctrl_id INTEGER, reforco INTEGER)"};

    private final HttpServer server;
    private final String url;

    public ScpiServiceStub(int port, String url) throws IOException {
        this.url = url;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", ex -> {
            int status = 200;
            Document resposta;
            try {
                Document req = DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder().parse(ex.getRequestBody());
                String exercicio = req.getElementsByTagNameNS(NS, "exercicio").item(0).getTextContent();
                String sql = req.getElementsByTagNameNS(NS, "vSQL").item(0).getTextContent();
                JsonArray linhas = new JsonArray();
                try (Connection c = banco(exercicio); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
                    while (rs.next()) {
                        JsonObject linha = new JsonObject();
                        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                            linha.addProperty(rs.getMetaData().getColumnLabel(i), rs.getString(i));
                        }
                        linhas.add(linha);
                    }
                }
                resposta = envelope("ns:SQLJSONResponse", NS);
                resposta.getDocumentElement().getFirstChild().getFirstChild()
                        .appendChild(resposta.createElementNS(NS, "ns:return")).setTextContent(linhas.toString());
            } catch (Exception e) {
                status = 500;
                resposta = envelope("soapenv:Fault", SOAP);
                Element fault = (Element) resposta.getDocumentElement().getFirstChild().getFirstChild();
                fault.appendChild(resposta.createElement("faultcode")).setTextContent("soapenv:Server");
                fault.appendChild(resposta.createElement("faultstring")).setTextContent(String.valueOf(e.getMessage()));
            }
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try {
                TransformerFactory.newInstance().newTransformer().transform(new DOMSource(resposta), new StreamResult(b));
            } catch (Exception e) {
                throw new IOException(e);
            }
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            ex.sendResponseHeaders(status, b.size());
            try (OutputStream o = ex.getResponseBody()) {
                b.writeTo(o);
            }
        });
        server.start();
    }

    /** The database of the exercicio, its tables created when missing. */
    private Connection banco(String exercicio) throws SQLException {
        if (!exercicio.matches("\\d{4}")) {
            throw new SQLException("exercicio invalido: " + exercicio);
        }
        Connection c = DriverManager.getConnection(String.format(url, exercicio));
        try (Statement st = c.createStatement()) {
            for (String t : TABELAS) {
                st.execute(t);
            }
        }
        return c;
    }

    /** Runs one statement with its parameters on the database of the exercicio. */
    public void sql(String exercicio, String sql, Object... params) throws SQLException {
        try (Connection c = banco(exercicio); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            ps.execute();
        }
    }

    private static Document envelope(String corpo, String ns) throws IOException {
        try {
            Document d = DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder().newDocument();
            d.appendChild(d.createElementNS(SOAP, "soapenv:Envelope")).appendChild(d.createElementNS(SOAP, "soapenv:Body"))
                    .appendChild(d.createElementNS(ns, corpo));
            return d;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new ScpiServiceStub(args.length > 0 ? Integer.parseInt(args[0]) : 8090,
                args.length > 1 ? args[1] : "jdbc:h2:./target/scpi%s;AUTO_SERVER=TRUE");
    }
}
