/*
 * Writes the single field 99 to a printer owned by the caller, flushes it and returns the same
 * printer so calls can be chained; it never closes it. Transaction type NEVER makes the container
 * reject calls made inside an active transaction.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg.mg_2019;

import br.com.zalleto.sipweb.api.tribunal.mg.mg_2019.InexistenciaTceMg2019Service;

import java.io.IOException;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.commons.csv.CSVPrinter;

@TransactionAttribute(TransactionAttributeType.NEVER)
@Stateless
public class InexistenciaTceMg2019ServiceImpl implements InexistenciaTceMg2019Service {

    @Override
    public CSVPrinter writeDeclaracaoDeInexistencia(CSVPrinter printer) throws IOException {
        printer.print("99");
        printer.flush();
        return printer;
    }
}
