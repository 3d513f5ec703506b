/*
 * Seeds rows for the request tests with TestDb.sql and runs a GreenMail SMTP server that the tests
 * read mail from. entidade must run first, because it creates the SEFIP category '01' that
 * trabalhador refers to, and settings row 1000. comResponsavel builds on trabalhador to add a
 * manager through subdivision S1. hash parses the messages returned by Smtp.mensagens. Most
 * statements use UPDATE OR INSERT, so seeding the same code twice updates the rows instead of
 * failing on the key.
 */
package br.com.zalleto.sipweb.impl;

import static br.com.zalleto.sipweb.TestDb.sql;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

/** Seeds rows for the tests of area B (requests) with plain JDBC. */
public final class SolicitacoesTestData {

    private SolicitacoesTestData() {
    }

    /** An entity with its mail account at the given SMTP port, and the portal settings with day limits off. */
    public static void entidade(String codigo, int smtpPort) {
        // One statement writes the entity; the next writes its mail account pointing at localhost
        // on the given port, with authentication on and login rh.
        sql("UPDATE OR INSERT INTO EMPRESA (CODIGO, NOME, IDENTIFICADOR, TIPO, UF, PORC_ADTO13) VALUES (?, ?, '12.345.678/0001-00', 1, 'MG', 50)",
                codigo, "Prefeitura " + codigo);
        sql("UPDATE OR INSERT INTO EMPRESA_SIPWEB (EMPRESA, EMAIL, SMTP, PORTA_SMTP, EMAIL_AUTENTICAVEL, EMAIL_USUARIO, EMAIL_SENHA) "
                + "VALUES (?, 'rh@pref.test', 'localhost', ?, 'S', 'rh', 'c2VjcmV0')", codigo, smtpPort);
        sql("UPDATE OR INSERT INTO CATEGORIA_SEFIP (CODIGO, NOME) VALUES ('01', 'Empregado')");
        // All four day limits are 0. The mail flag is not written here, so its value is left for
        // the tests to set.
        sql("UPDATE OR INSERT INTO SIPWEB_PARAMETROS (ID, ENDERECO_SERVIDOR_WEB, DIA_LIMITE_ADTO_SALARIO, DIA_LIMITE_ADTO_13, "
                + "DIA_LIMITE_CURSO_EXTRA, DIA_LIMITE_FALTA_ABONADA) VALUES (1000, 'localhost:8080', 0, 0, 0, 0)");
    }

    /** A worker in the normal situation. */
    public static void trabalhador(String entidade, String registro, String cpf, String email) {
        // The worker always gets situation '1', category '01' and 8 effective hours; email may be
        // null.
        sql("UPDATE OR INSERT INTO TRABALHADOR (EMPRESA, REGISTRO, NOME, SITUACAO, CPF, CATSEFIP, EMAIL, HORAS_EFETIVAS) "
                + "VALUES (?, ?, ?, '1', ?, '01', ?, 8)", entidade, registro, "Trabalhador " + registro, cpf, email);
    }

    /** Worker registro in subdivision S1, whose manager is worker 9 (e-mail chefe@pref.gov.br). */
    public static void comResponsavel(String entidade, String registro, String cpf) {
        // The manager is registro 9, and its CPF is the worker's CPF with the first digit replaced
        // by 9. For example, 60606060606 becomes 90606060606. A CPF that already starts with 9
        // would give both workers the same CPF.
        trabalhador(entidade, "9", "9" + cpf.substring(1), "chefe@pref.gov.br");
        trabalhador(entidade, registro, cpf, null);
        sql("UPDATE OR INSERT INTO SUBDIVISAO (EMPRESA, CODIGO, NOME, RESPONSAVEL) VALUES (?, 'S1', 'Setor 1', '9')", entidade);
        // The update has no registro filter, so every worker of the entity lands in S1, the
        // manager included.
        sql("UPDATE TRABALHADOR SET SUBDIVISAO = 'S1' WHERE EMPRESA = ?", entidade);
    }

    /** The approval hash of the link in an e-mail, checking both links are there. */
    public static String hash(String mensagem) {
        // The pattern captures the word characters between hash= and &acao=sim; for example,
        // hash=ab12&acao=sim yields ab12. Only the first match is used, and the message must also
        // hold the reject link with that same hash, otherwise an AssertionError fails the test.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("hash=(\\w+)&acao=sim").matcher(mensagem);
        if (!m.find() || !mensagem.contains("hash=" + m.group(1) + "&acao=nao")) {
            throw new AssertionError("sem links: " + mensagem);
        }
        return m.group(1);
    }

    /**
     * GreenMail SMTP on localhost, in a class loader of its own: its Jakarta Mail shares class names
     * (com.sun.mail) with the javax.mail the module sends with.
     */
    public static final class Smtp {
        /**
         * The loader's parent is the platform class loader, so nothing from the application class
         * path is visible through it. All GreenMail calls therefore go through reflection on this
         * loader and the greenMail instance.
         */
        private final ClassLoader cl;
        private final Object greenMail;

        public Smtp(int port, String email, String login, String senha) throws Exception {
            java.util.List<URL> urls = new java.util.ArrayList<>();
            for (String j : System.getProperty("java.class.path").split(File.pathSeparator)) {
                // An entry is kept when one of these directory names appears between forward
                // slashes in its path.
                if (j.matches(".*/(greenmail|jakarta\\.mail|jakarta/activation|com/sun/activation|slf4j-api)/.*")) {
                    urls.add(new File(j).toURI().toURL());
                }
            }
            cl = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
            Thread t = Thread.currentThread();
            ClassLoader old = t.getContextClassLoader();
            // The context loader points at the isolated loader while GreenMail is built and
            // started, and the finally block restores it.
            t.setContextClassLoader(cl);
            try {
                Class<?> setup = cl.loadClass("com.icegreen.greenmail.util.ServerSetup");
                greenMail = cl.loadClass("com.icegreen.greenmail.util.GreenMail").getConstructor(setup)
                        .newInstance(setup.getConstructor(int.class, String.class, String.class).newInstance(port, "localhost", "smtp"));
                greenMail.getClass().getMethod("start").invoke(greenMail);
                // The registered user lets the service's authenticated send with login rh be
                // accepted.
                greenMail.getClass().getMethod("setUser", String.class, String.class, String.class).invoke(greenMail, email, login, senha);
            } finally {
                t.setContextClassLoader(old);
            }
        }

        /** Each received message, whole (headers and decoded body). */
        public java.util.List<String> mensagens() throws Exception {
            Object[] msgs = (Object[]) greenMail.getClass().getMethod("getReceivedMessages").invoke(greenMail);
            Class<?> util = cl.loadClass("com.icegreen.greenmail.util.GreenMailUtil");
            Method body = util.getMethod("getBody", cl.loadClass("jakarta.mail.Part"));
            java.util.List<String> r = new java.util.ArrayList<>();
            for (Object m : msgs) {
                // Each entry is the subject, a newline, then the body with quoted-printable soft
                // breaks removed and =3D turned back into '='. For example, ha=\r\nsh=3Dab becomes
                // hash=ab, so hash can match the link whole.
                r.add(m.getClass().getMethod("getSubject").invoke(m) + "\n"
                        + ((String) body.invoke(null, m)).replace("=\r\n", "").replace("=3D", "="));
            }
            return r;
        }

        public void stop() throws Exception {
            greenMail.getClass().getMethod("stop").invoke(greenMail);
        }
    }
}
