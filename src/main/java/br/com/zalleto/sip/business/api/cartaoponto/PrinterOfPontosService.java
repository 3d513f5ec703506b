/*
 * Saving of report layouts; the save can fail with an I/O error.
 */
package br.com.zalleto.sip.business.api.cartaoponto;

import br.com.zalleto.sip.persistence.entity.LayoutRelatorio;
import java.io.IOException;
import javax.ejb.Local;

@Local
public interface PrinterOfPontosService {

    void save(LayoutRelatorio layout) throws IOException;
}
