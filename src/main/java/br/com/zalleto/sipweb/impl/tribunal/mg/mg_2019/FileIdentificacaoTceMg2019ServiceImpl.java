/*
 * Writes IDE.csv, a single identification record: identifier code, formatted CNPJ, organ code,
 * organ type, year, month, generation date and a blank remittance-control field. Lookups that fail
 * are collected, and all of them are thrown together after the line is written; the printer is
 * closed in a finally block.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg.mg_2019;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.commons.util.SIPUtil;
import br.com.zalleto.sip.persistence.entity.EntidadeTceMg;
import br.com.zalleto.sip.persistence.vo.TceMgParameters;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2019.FileIdentificacaoTceMg2019Service;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.commons.csv.CSVPrinter;

/**
 * Runs with NOT_SUPPORTED, so no container transaction surrounds generate.
 */
@Stateless
@TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
public class FileIdentificacaoTceMg2019ServiceImpl implements FileIdentificacaoTceMg2019Service {

    private final TceMg2019ServiceUtil util = new TceMg2019ServiceUtil();
    
    @Override
    public File generate(EntidadeTceMg entidadeMg, TceMgParameters parameters) throws IOException, BusinessExceptionList {
        
        final List<BusinessException> exceptions = new LinkedList<>();
        File file = SIPUtil.createTempFile("IDE.csv");
        CSVPrinter printer = util.createCsvPrinter(file);
        // Remittance control is always sent as a single space.
        final String CONTROLE_REMESSA = " ";

        try {
            // Each lookup is wrapped on its own, so a failure skips only its column and the
            // remaining fields are still validated.
            try {
                printer.print(util.getCodigoidentificador(entidadeMg, parameters.getEntidade()));
            } catch (BusinessException b) {
                exceptions.add(b);
            }
            try {
                printer.print(util.formatCnpj(parameters.getEntidade().getIdentificador()));
            } catch (BusinessException b) {
                exceptions.add(b);
            }
            try { 
                printer.print(util.getCodigoOrgao(entidadeMg));
            } catch (BusinessException b) {
                exceptions.add(b);
            }
            try {
                printer.print(util.getTipoOrgao(parameters.getEntidade().getTipo()));
            } catch (BusinessException b) {
                exceptions.add(b);
            }
            printer.print(parameters.getAno());
            printer.print(parameters.getMes().getCodigo());
            // The generation date is the moment generate runs, not a date from the reference
            // period.
            printer.print(util.formatDate(new Date()));
            printer.print(CONTROLE_REMESSA);

            // Thrown inside the try block so that the printer is still flushed and closed.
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
