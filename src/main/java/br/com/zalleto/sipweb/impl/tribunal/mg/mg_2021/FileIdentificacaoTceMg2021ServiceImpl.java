/*
 * Writes IDE.csv, a single CSV line that identifies the entity, its organ code and type, the
 * reference year and month, and the generation date, with a blank remittance-control field last.
 * Each lookup that can fail is wrapped on its own, so all errors are collected and then thrown
 * together. The printer is flushed and closed in every case.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg.mg_2021;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.commons.util.SIPUtil;
import br.com.zalleto.sip.persistence.entity.EntidadeTceMg;
import br.com.zalleto.sip.persistence.vo.TceMgParameters;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2021.FileIdentificacaoTceMg2021Service;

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
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class FileIdentificacaoTceMg2021ServiceImpl implements FileIdentificacaoTceMg2021Service {
        
    private final TceMg2021ServiceUtil util = new TceMg2021ServiceUtil();

    @Override
    public File generate(EntidadeTceMg entidadeMg, TceMgParameters parameters) throws IOException, BusinessExceptionList {
        List<BusinessException> exceptions = new LinkedList<>();
        
        File file = SIPUtil.createTempFile("IDE.csv");
        CSVPrinter printer = util.createCsvPrinter(file);
        // Field 8, remittance control, is always written as a single blank.
        final String CONTROLE_REMESSA = " ";
        try {
            try {
                // A failure here is recorded, and the remaining fields are still attempted.
                printer.print(util.getCodigoidentificador(entidadeMg, parameters.getEntidade()));      // 1
            } catch (BusinessException e) {
                exceptions.add(e);
            }
            try {
                printer.print(util.formatCnpj(parameters.getEntidade().getIdentificador()));           // 2
            } catch (BusinessException e) {
                exceptions.add(e);
            }
            try {
                printer.print(util.getCodigoOrgao(entidadeMg));                                        // 3
            } catch (BusinessException e) {
                exceptions.add(e);
            }
            try {
                printer.print(util.getTipoOrgao(parameters.getEntidade().getTipo()));                  // 4
            } catch (BusinessException e) {
                exceptions.add(e);
            }
            printer.print(parameters.getAno());                                                        // 5
            printer.print(parameters.getMes().getCodigo());                                            // 6
            // Field 7 is the date when the file is generated, not a date taken from the reference
            // parameters.
            printer.print(util.formatDate(new Date()));                                                // 7
            printer.print(CONTROLE_REMESSA);                                                           // 8
            
            if (exceptions.size() > 0){
                throw new BusinessExceptionList(exceptions);
            }
            
        } finally {
            // The flush and close sit in finally, so the printer is released even when the
            // exception list is thrown.
            printer.flush();
            printer.close();
        }
        
        return file;
    }
}
