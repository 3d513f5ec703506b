/*
 * Writes the RESPINF.csv temp file with a single row: the CPF of the entity's person responsible
 * for electronic information, then the reference start and end dates formatted by
 * TceMg2021ServiceUtil. The responsible person is looked up and validated before the temp file is
 * created.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg.mg_2021;

import br.com.zalleto.sip.business.api.CadastroParametroService;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.commons.util.SIPUtil;
import br.com.zalleto.sip.persistence.entity.Responsavel;
import br.com.zalleto.sip.persistence.vo.TceMgParameters;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2021.FileResponsavelTceMg2021Service;

import java.io.File;
import java.io.IOException;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.commons.csv.CSVPrinter;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class FileResponsavelTceMg2021ServiceImpl implements FileResponsavelTceMg2021Service {

    /**
     * Shared formatting helper that supplies the CSV printer, the date format and the validation
     * of the responsible person.
     */
    private final TceMg2021ServiceUtil util = new TceMg2021ServiceUtil();
    @EJB
    private CadastroParametroService parametrosService;

    @Override
    public File generate(TceMgParameters parameters) throws IOException, BusinessExceptionList {

        String entidadeCodigo = parameters.getEntidade().getCodigo();
        Responsavel responsavel = parametrosService.getResponsavelInformacaoEletronica(entidadeCodigo);
        // Runs before getCpf is read and before the temp file exists.
        util.validaResponsavel(responsavel, entidadeCodigo);

        File file = SIPUtil.createTempFile("RESPINF.csv");
        CSVPrinter printer = util.createCsvPrinter(file);

        try {
            // The single row gets no line break after it.
            printer.print(responsavel.getCpf());
            printer.print(util.formatDate(parameters.getDataInicioReferencia()));
            printer.print(util.formatDate(parameters.getDataFimReferencia()));
        } finally {
            // Flushing and closing in finally releases the file even if a date fails to format.
            printer.flush();
            printer.close();
        }
        return file;
    }
}
