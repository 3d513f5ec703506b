/*
 * Assembles an entity's monthly submission package. Seven generators are each called inside their
 * own try block, and each writes one CSV file; the considerations file is added without that
 * wrapper. A BusinessExceptionList from any wrapped generator is caught and merged, so the
 * remaining generators still run and all problems surface together. If any error was collected,
 * the inconsistency report from FileInconsistenciaService is returned in place of the package.
 * Otherwise the collected files are zipped under a name built from the entity's codes and the
 * reference month and year.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg.mg_2021;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.commons.util.SIPUtil;
import br.com.zalleto.sip.commons.util.Zips;
import br.com.zalleto.sip.persistence.entity.EntidadeTceMg;
import br.com.zalleto.sip.persistence.vo.OrgaoDoTetoVO;
import br.com.zalleto.sip.persistence.vo.TceMgParameters;
import br.com.zalleto.sipweb.api.tribunal.mg.EntidadeMgService;
import br.com.zalleto.sipweb.api.tribunal.mg.FileInconsistenciaService;
import br.com.zalleto.sipweb.api.tribunal.mg.OrgaoTetoService;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2021.FileAfastamentoTceMg2021Service;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2021.FileAgentePublicoTceMg2021Service;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2021.FileConsideracoesTceMg2021Service;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2021.FileFolhaPagamentoTceMg2021Service;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2021.FileIdentificacaoTceMg2021Service;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2021.FilePessoalTceMg2021Service;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2021.FileResponsavelTceMg2021Service;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2021.FileTceMg2021Service;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2021.FileTetoRemuneratorioTceMg2021Service;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import net.sf.jasperreports.engine.JRException;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class FileTceMg2021ServiceImpl implements FileTceMg2021Service {

    @EJB
    private EntidadeMgService entidadeMgService;
    @EJB
    private OrgaoTetoService orgaoTetoService;
    @EJB
    private FileIdentificacaoTceMg2021Service fileIdentificacaoTceMg2021Service;
    @EJB
    private FilePessoalTceMg2021Service filePessoalTceMg2021Service;
    @EJB
    private FileAgentePublicoTceMg2021Service fileAgentePublicoTceMg2021Service;
    @EJB
    private FileAfastamentoTceMg2021Service fileAfastamentoTceMg2021Service;
    @EJB
    private FileTetoRemuneratorioTceMg2021Service fileTetoRemuneratorioTceMg2021Service;
    @EJB
    private FileFolhaPagamentoTceMg2021Service fileFolhaPagamentoTceMg2021Service;
    @EJB
    private FileResponsavelTceMg2021Service fileResponsavelTceMg2021Service;
    @EJB
    private FileConsideracoesTceMg2021Service fileConsideracoesTceMg2021Service;
    @EJB
    private FileInconsistenciaService fileInconsistenciaService;

    /**
     * Only this method requires a transaction; the class default is NOT_SUPPORTED.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public File generate(final TceMgParameters parameters) throws IOException, JRException, BusinessException {

        // Supplies the codes used in the zip name and is passed to the identification generator.
        EntidadeTceMg entidadeMg = entidadeMgService.getTribunalContasMg(parameters.getEntidade().getCodigo());

        List<BusinessException> exceptions = new LinkedList<>();

        List<File> files = new LinkedList<>();
        // Looked up once and shared by the personnel and pay-ceiling generators, which both read
        // its CNPJ.
        OrgaoDoTetoVO orgaoDoTeto = orgaoTetoService.find(parameters.getEntidade().getCodigo());

        // Each generator is wrapped separately, so a validation failure in one does not skip the
        // rest; IOException and JRException are not caught and abort the whole run.
        try {
            files.add(fileIdentificacaoTceMg2021Service.generate(entidadeMg, parameters));
        } catch (BusinessExceptionList e) {
            exceptions.addAll(e.getExceptions());
        }
        try {
            // A generator that throws adds no file, which does no harm because any collected
            // exception diverts the result to the inconsistency report below.
            files.add(filePessoalTceMg2021Service.generate(parameters, orgaoDoTeto));
        } catch (BusinessExceptionList e) {
            exceptions.addAll(e.getExceptions());
        }
        try {
            files.add(fileAgentePublicoTceMg2021Service.generate(parameters));
        } catch (BusinessExceptionList e) {
            exceptions.addAll(e.getExceptions());
        }
        try {
            files.add(fileAfastamentoTceMg2021Service.generate(parameters));
        } catch (BusinessExceptionList e) {
            exceptions.addAll(e.getExceptions());
        }
        try {
            files.add(fileTetoRemuneratorioTceMg2021Service.generate(parameters, orgaoDoTeto));
        } catch (BusinessExceptionList e) {
            exceptions.addAll(e.getExceptions());
        }
        try {
            files.add(fileFolhaPagamentoTceMg2021Service.generate(parameters));
        } catch (BusinessExceptionList e) {
            exceptions.addAll(e.getExceptions());
        }
        try {
            files.add(fileResponsavelTceMg2021Service.generate(parameters));
        } catch (BusinessExceptionList e) {
            exceptions.addAll(e.getExceptions());
        }
        // Not wrapped, so any exception it raises propagates directly instead of joining the
        // collected list.
        files.add(fileConsideracoesTceMg2021Service.generate(parameters));//não possui validação de campos obrigatórios

        if (exceptions.size() > 0) {
            // Exceptions are deduplicated by their report text. LinkedHashMap keeps the order in
            // which each text first appeared, while a repeated text keeps the last exception seen;
            // errors A, B, A2 where A2 shares A's text yield [A2, B].
            Map<String, BusinessException> distinct = new LinkedHashMap<String, BusinessException>();
            for (final BusinessException exception : exceptions) {
                distinct.put(exception.getContextualValuesForReport(), exception);
            }
            exceptions = new LinkedList<BusinessException>(distinct.values());
            // The report replaces the zip entirely, so the files written above are not packaged
            // when any error exists.
            return fileInconsistenciaService.generate(new BusinessExceptionList(exceptions), parameters);
        } else {
            // For entity identifier "123", organ code "01", month code "05" and year "2021", the
            // name is FLPG_123_01_05_2021.zip inside the SIP temp directory.
            String zipName = Paths.get(SIPUtil.SIP_TEMP_DIR_PATH, String.format("FLPG_%s_%s_%s_%s.zip", entidadeMg.getCodigoIdentificador(), entidadeMg.getCodigoOrgao(), parameters.getMes().getCodigo(), parameters.getAno())).toString();
            return Zips.compress(zipName, files);
        }

    }

}
