/*
 * Writes CONSID.csv with either a single considerations row or the declaration of non-existence,
 * as parameters.isEnviarConsideracoes() selects. The row holds record type 10, the considerations
 * file type, the year as a number, the month code and the free text.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg.mg_2020;

import br.com.zalleto.sip.commons.util.SIPUtil;
import br.com.zalleto.sip.persistence.vo.TceMgParameters;
import br.com.zalleto.sipweb.api.tribunal.mg.WriterDeclaracaoInexistenciaService;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2020.FileConsideracoesTceMg2020Service;
import br.com.zalleto.sipweb.impl.tribunal.mg.mg_2019.TceMg2019ServiceUtil;

import java.io.File;
import java.io.IOException;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.commons.csv.CSVPrinter;

@Stateless
@TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
public class FileConsideracoesTceMg2020ServiceImpl implements FileConsideracoesTceMg2020Service,
        br.com.zalleto.sipweb.api.tribunal.mg.mg_2019.FileConsideracoesTceMg2019Service {

    private final TceMg2019ServiceUtil util = new TceMg2019ServiceUtil();

    /**
     * This is the record type written as the first column of the considerations row.
     */
    private final int TIPO_CONSIDERACOES = 10;

    @EJB
    private WriterDeclaracaoInexistenciaService writerDeclaracaoInexistenciaService;

    @Override
    public File generate(TceMgParameters parameters) throws IOException {
        final File file = SIPUtil.createTempFile("CONSID.csv");
        // The printer is closed explicitly after the flush below rather than through
        // try-with-resources.
        CSVPrinter printer = util.createCsvPrinter(file);
        
        if (parameters.isEnviarConsideracoes()) {
            printer.print(TIPO_CONSIDERACOES);
            printer.print(parameters.getTipoArquivoConsideracoes());
            // The year is written as an int, so a non-numeric year raises NumberFormatException
            // before any row is written.
            printer.print(Integer.parseInt(parameters.getAno()));
            printer.print(parameters.getMes().getCodigo());
            printer.print(parameters.getConsideracoes());
        } else {
            writerDeclaracaoInexistenciaService.write(printer);
        }
        
        // Flushing before close makes the buffered row or declaration reach the file that is
        // returned.
        printer.flush();
        printer.close();

        return file;
    }
}
