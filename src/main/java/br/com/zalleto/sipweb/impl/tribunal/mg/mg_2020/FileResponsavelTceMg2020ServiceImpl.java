/*
 * Writes the single-row RESPINF.csv file: the CPF of the entity's person responsible for
 * electronic information, followed by the start and end dates of the reference period. The
 * responsible is read from the entity's parameters and checked before the temp file is created.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg.mg_2020;

import br.com.zalleto.sip.business.api.CadastroParametroService;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.commons.util.SIPUtil;
import br.com.zalleto.sip.persistence.entity.Responsavel;
import br.com.zalleto.sip.persistence.vo.TceMgParameters;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2020.FileResponsavelTceMg2020Service;
import br.com.zalleto.sipweb.impl.tribunal.mg.mg_2019.TceMg2019ServiceUtil;

import java.io.File;
import java.io.IOException;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.commons.csv.CSVPrinter;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class FileResponsavelTceMg2020ServiceImpl implements FileResponsavelTceMg2020Service {

    private final TceMg2019ServiceUtil util = new TceMg2019ServiceUtil();

    @EJB
    private CadastroParametroService parametrosService;

    @Override
    public File generate(TceMgParameters parameters) throws IOException, BusinessExceptionList {

        final String entidadeCodigo = parameters.getEntidade().getCodigo();
        final Responsavel responsavel = parametrosService.getResponsavelInformacaoEletronica(entidadeCodigo);

        // Checked first, before any file or printer exists for this call.
        util.validaResponsavel(responsavel, entidadeCodigo);

        final File file = SIPUtil.createTempFile("RESPINF.csv");
        final CSVPrinter printer = util.createCsvPrinter(file);
        try {
            // The CPF is printed as stored, while both dates go through the shared formatter. No
            // line break is written after the only row.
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
