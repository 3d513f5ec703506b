/*
 * Local EJB contract that writes a declaration of nonexistence into the given CSVPrinter and
 * returns a printer.
 */
package br.com.zalleto.sipweb.api.tribunal.mg;

import java.io.IOException;
import javax.ejb.Local;
import org.apache.commons.csv.CSVPrinter;

@Local
public interface WriterDeclaracaoInexistenciaService {

    CSVPrinter write(CSVPrinter printer) throws IOException;
}
