/*
 * Writes the single identification line for a remittance: entity identifier code, formatted CNPJ,
 * body code and body type, then reference year, month, generation date and a blank remittance
 * control column. Lookup failures are collected and thrown together as a BusinessExceptionList
 * after the line is written, and the printer is flushed and closed either way.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg.mg_2020;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.commons.util.SIPUtil;
import br.com.zalleto.sip.persistence.entity.EntidadeTceMg;
import br.com.zalleto.sip.persistence.vo.TceMgParameters;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2020.FileIdentificacaoTceMg2020Service;
import br.com.zalleto.sipweb.impl.tribunal.mg.mg_2019.TceMg2019ServiceUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.commons.csv.CSVPrinter;

@Stateless
@TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
public class FileIdentificacaoTceMg2020ServiceImpl implements FileIdentificacaoTceMg2020Service {

    /**
     * Helpers come from TceMg2019ServiceUtil, not from the 2020 util used by the payroll file.
     */
    private final TceMg2019ServiceUtil util = new TceMg2019ServiceUtil();

    @Override
    public File generate(EntidadeTceMg entidadeMg, TceMgParameters parameters) throws IOException, BusinessExceptionList {
        List<BusinessException> exceptions = new LinkedList<>();

        File file = SIPUtil.createTempFile("IDE.csv");
        CSVPrinter printer = util.createCsvPrinter(file);
        // Written as a single space in the last column.
        final String CONTROLE_REMESSA = " ";
        try {
            // Each lookup has its own try, so a failure skips only that column and is reported
            // along with the others.
            try {
                printer.print(util.getCodigoidentificador(entidadeMg, parameters.getEntidade()));
            } catch (BusinessException e) {
                exceptions.add(e);
            }
            try {
                printer.print(util.formatCnpj(parameters.getEntidade().getIdentificador()));
            } catch (BusinessException e) {
                exceptions.add(e);
            }
            try {
                printer.print(util.getCodigoOrgao(entidadeMg));
            } catch (BusinessException e) {
                exceptions.add(e);
            }
            try {
                printer.print(util.getTipoOrgao(parameters.getEntidade().getTipo()));
            } catch (BusinessException e) {
                exceptions.add(e);
            }
            printer.print(parameters.getAno());
            printer.print(parameters.getMes().getCodigo());
            // Uses the current system date at generation time, not a date from the reference
            // month.
            printer.print(util.formatDate(new Date()));// "DATA DE GERACAO" DO LAYOUT
            printer.print(CONTROLE_REMESSA);
            // The file is returned only when every lookup succeeded.
            if (exceptions.size() > 0) {
                throw new BusinessExceptionList(exceptions);
            }
        } finally {
            printer.flush();
            printer.close();
        }
        return file;
    }
}
