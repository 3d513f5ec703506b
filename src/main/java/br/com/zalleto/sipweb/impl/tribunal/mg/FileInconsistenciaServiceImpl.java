/*
 * Renders a list of validation exceptions as a PDF report through a Jasper template. The entity
 * from the parameters is passed to the report, and the file name is stamped with the current time.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg;

import br.com.zalleto.sip.business.util.builder.ReportBuilder;
import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.persistence.vo.TceMgParameters;
import br.com.zalleto.sipweb.api.tribunal.mg.FileInconsistenciaService;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import net.sf.jasperreports.engine.JRException;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class FileInconsistenciaServiceImpl implements FileInconsistenciaService {

    @Override
    public File generate(BusinessExceptionList businessExceptionList, TceMgParameters parameters) throws BusinessException, IOException, JRException {
        // The stamp has second precision, so two calls within the same second produce the same
        // file name.
        final String fileName = String.format("inconsistencias-tce-mg-%s.pdf", new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss").format(new Date()));
        // Each exception in the list becomes one data-source bean for the template, and ENTIDADE
        // is the entity object itself, not its code.
        return new ReportBuilder("reports/tcemg-validation.jrxml")
                .addParameter("ENTIDADE", parameters.getEntidade())
                .beans(businessExceptionList.getExceptions())
                .build()
                .exportToPdfFile(fileName);
    }
}
