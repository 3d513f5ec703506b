/*
 * Starts one embedded EJB container per JVM, lazily on the first get. It deploys target/classes
 * with a JTA-managed Firebird data source whose URL, user and password come from system properties
 * or fall back to defaults. lookup finds a bean by its class's simple name in the module's global
 * JNDI namespace. main keeps the container up until the process ends.
 */
package br.com.zalleto.sipweb;

import java.io.File;
import java.util.Properties;
import java.util.logging.Logger;
import javax.ejb.embeddable.EJBContainer;
import javax.naming.NamingException;

/**
 * Boots this module in OpenEJB's embedded container with the Firebird data source "sipwebDS".
 * The database is given by the system properties sipweb.db.url, sipweb.db.user and
 * sipweb.db.password (scripts/db.sh creates it). Its main method is the module's start: it stays
 * up until stopped.
 */
public final class SipwebContainer {

    public static final String MODULE = "sipweb";

    /**
     * Shared by every caller in the JVM, created once under the class lock and closed only by the
     * shutdown hook.
     */
    private static EJBContainer container;

    private SipwebContainer() {
    }

    public static synchronized EJBContainer get() {
        // The method is synchronized, so concurrent first calls build a single container.
        if (container == null) {
            Properties p = new Properties();
            // The path is relative to the working directory, so the JVM must start in the module
            // root after compilation.
            p.put(EJBContainer.MODULES, new File("target/classes"));
            p.put("sipwebDS", "new://Resource?type=DataSource");
            p.put("sipwebDS.JdbcDriver", "org.firebirdsql.jdbc.FBDriver");
            p.put("sipwebDS.JdbcUrl", System.getProperty("sipweb.db.url",
                    "jdbc:firebirdsql://localhost//var/lib/firebird/3.0/data/sipweb.fdb?encoding=UTF8"));
            p.put("sipwebDS.UserName", System.getProperty("sipweb.db.user", "SIPWEB"));
            p.put("sipwebDS.Password", System.getProperty("sipweb.db.password", "sipweb"));
            p.put("sipwebDS.JtaManaged", "true");
            container = EJBContainer.createEJBContainer(p);
            // Closed at JVM exit, so one container serves every test in the run.
            Runtime.getRuntime().addShutdownHook(new Thread(container::close));
        }
        return container;
    }

    @SuppressWarnings("unchecked")
    public static <T> T lookup(Class<?> beanClass) {
        try {
            // For example, SipLogServiceImpl.class resolves to
            // java:global/sipweb/SipLogServiceImpl. The cast is unchecked, so a wrong T only fails
            // where the caller uses the result.
            return (T) get().getContext().lookup("java:global/" + MODULE + "/" + beanClass.getSimpleName());
        } catch (NamingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        get();
        Logger.getLogger(SipwebContainer.class.getName()).info("sipweb deployed; stop with Ctrl-C");
        // A thread joining itself never returns, so main blocks until interrupted or the process
        // stops, and the shutdown hook then closes the container.
        Thread.currentThread().join();
    }
}
