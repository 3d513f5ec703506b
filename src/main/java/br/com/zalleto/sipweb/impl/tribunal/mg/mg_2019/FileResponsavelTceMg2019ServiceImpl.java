/*
 * Writes RESPINF.csv as a single record: the CPF of the entity's responsible person, then the
 * start and end dates of the reference period. The responsible person is looked up and passed to
 * validaResponsavel before the temporary file is created, and the printer is flushed and closed in
 * finally.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg.mg_2019;

import br.com.zalleto.sip.business.api.CadastroParametroService;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.commons.util.SIPUtil;
import br.com.zalleto.sip.persistence.entity.Responsavel;
import br.com.zalleto.sip.persistence.vo.TceMgParameters;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2019.FileResponsavelTceMg2019Service;

import java.io.File;
import java.io.IOException;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.commons.csv.CSVPrinter;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class FileResponsavelTceMg2019ServiceImpl implements FileResponsavelTceMg2019Service {

    private final TceMg2019ServiceUtil util = new TceMg2019ServiceUtil();

    @EJB
    private CadastroParametroService parametrosService;

    @Override
    public File generate(TceMgParameters parameters) throws IOException, BusinessExceptionList {
        String entidadeCodigo = parameters.getEntidade().getCodigo();
        Responsavel responsavel = parametrosService.getResponsavelInformacaoEletronica(entidadeCodigo);
        // Runs before the file is created, so an exception thrown here leaves no temporary file
        // behind.
        util.validaResponsavel(responsavel, entidadeCodigo);

        File file = SIPUtil.createTempFile("RESPINF.csv");

        CSVPrinter printer = util.createCsvPrinter(file);
        try {
            // No println follows, so the file is one line with no trailing break.
            printer.print(responsavel.getCpf());
            printer.print(util.formatDate(parameters.getDataInicioReferencia()));
            printer.print(util.formatDate(parameters.getDataFimReferencia()));
        } finally {
            printer.flush();
            printer.close();
        }
        return file;
    }
}
