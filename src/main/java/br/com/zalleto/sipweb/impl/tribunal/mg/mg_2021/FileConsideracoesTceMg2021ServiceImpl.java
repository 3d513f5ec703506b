/*
 * Writes the considerations CSV. When the parameters ask for it, the file gets one type 10 row
 * with the file type, year, month code and free text; otherwise it gets a declaration of
 * inexistence.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg.mg_2021;

import br.com.zalleto.sip.commons.util.SIPUtil;
import br.com.zalleto.sip.persistence.vo.TceMgParameters;
import br.com.zalleto.sipweb.api.tribunal.mg.WriterDeclaracaoInexistenciaService;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2021.FileConsideracoesTceMg2021Service;

import java.io.File;
import java.io.IOException;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.commons.csv.CSVPrinter;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class FileConsideracoesTceMg2021ServiceImpl implements FileConsideracoesTceMg2021Service {

    private final TceMg2021ServiceUtil util = new TceMg2021ServiceUtil();
    private final int TIPO_CONSIDERACOES = 10;
    @EJB
    private WriterDeclaracaoInexistenciaService writerDeclaracaoInexistenciaService;

    @Override
    public File generate(TceMgParameters parameters) throws IOException {
        File file = SIPUtil.createTempFile("CONSID.csv");

        CSVPrinter printer = util.createCsvPrinter(file);

        if (parameters.isEnviarConsideracoes()) {

            printer.print(TIPO_CONSIDERACOES);
            printer.print(parameters.getTipoArquivoConsideracoes());
            // The year is parsed to an int, so "2021" prints as 2021 and a non-numeric year throws
            // NumberFormatException.
            printer.print(Integer.parseInt(parameters.getAno()));
            printer.print(parameters.getMes().getCodigo());

            printer.print(parameters.getConsideracoes());
        } else {
            writerDeclaracaoInexistenciaService.write(printer);
        }

        // The printer is flushed and closed here before the file is returned.
        printer.flush();
        printer.close();

        return file;
    }
}
