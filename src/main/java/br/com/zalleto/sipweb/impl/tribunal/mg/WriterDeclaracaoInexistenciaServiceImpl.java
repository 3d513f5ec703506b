/*
 * Writes the single fixed field "99" to the given CSV printer and flushes it. The record is not
 * ended, and the same printer is returned for further writing.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg;

import br.com.zalleto.sipweb.api.tribunal.mg.WriterDeclaracaoInexistenciaService;

import java.io.IOException;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.commons.csv.CSVPrinter;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class WriterDeclaracaoInexistenciaServiceImpl implements WriterDeclaracaoInexistenciaService {

    @Override
    public CSVPrinter write(CSVPrinter printer) throws IOException {
        printer.print("99");
        printer.flush();
        return printer;
    }
}
