/*
 * Saves a time-card report layout only after its bytes parse as a JasperReports XML design, so
 * nothing reaches the database when parsing fails.
 */
package br.com.zalleto.sip.business.impl.cartaoponto;

import br.com.zalleto.sip.business.api.cartaoponto.PrinterOfPontosService;
import br.com.zalleto.sip.persistence.entity.LayoutRelatorio;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

/** Stores the ponto-card layout, refusing bytes that are not a readable .jrxml. */
@Stateless
public class PrinterOfPontosServiceImpl implements PrinterOfPontosService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @Override
    public void save(LayoutRelatorio layout) throws IOException {
        try {
            // Any parse failure is rethrown as IOException before any write, including a runtime
            // one such as null layout bytes.
            JRXmlLoader.load(new ByteArrayInputStream(layout.getLayout()));
        } catch (JRException | RuntimeException e) {
            throw new IOException("Layout do cartão ponto inválido: " + e.getMessage(), e);
        }
        // A null codigo marks a new layout, which is stored with code 0 through persist; any other
        // codigo goes through merge onto the row with that key.
        if (layout.getCodigo() == null) {
            layout.setCodigo(0);
            em.persist(layout);
        } else {
            em.merge(layout);
        }
    }
}
