/*
 * Local EJB contract that writes the 2019 declaration of nonexistence into the given CSVPrinter
 * and returns a printer.
 */
package br.com.zalleto.sipweb.api.tribunal.mg.mg_2019;

import java.io.IOException;
import javax.ejb.Local;
import org.apache.commons.csv.CSVPrinter;

@Local
public interface InexistenciaTceMg2019Service {

    CSVPrinter writeDeclaracaoDeInexistencia(CSVPrinter printer) throws IOException;
}
