/*
 * Assembles the monthly payroll package for one entity by running each per-file generator in turn
 * with the same parameters and collecting the files they return. The ceiling-body data is loaded
 * once and shared by the personal and ceiling generators. When a generator reports a
 * BusinessExceptionList, its errors are gathered instead of stopping the run, so later generators
 * still execute and problems across files surface in one pass. If any error was gathered, an
 * inconsistency report is returned in place of the package; otherwise all files are zipped into
 * the temp directory.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg.mg_2020;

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
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2020.FileAfastamentoTceMg2020Service;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2020.FileAgentePublicoTceMg2020Service;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2020.FileConsideracoesTceMg2020Service;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2020.FileFolhaPagamentoTceMg2020Service;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2020.FileIdentificacaoTceMg2020Service;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2020.FilePessoalTceMg2020Service;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2020.FileResponsavelTceMg2020Service;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2020.FileTceMg2020Service;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2020.FileTetoRemuneratorioTceMg2020Service;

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
public class FileTceMg2020ServiceImpl implements FileTceMg2020Service {

    @EJB
    private EntidadeMgService entidadeMgService;

    @EJB
    private OrgaoTetoService orgaoTetoService;

    @EJB
    private FileIdentificacaoTceMg2020Service fileIdentificacaoTceMg2020Service;

    @EJB
    private FilePessoalTceMg2020Service filePessoalTceMg2020Service;

    @EJB
    private FileAgentePublicoTceMg2020Service fileAgentePublicoTceMg2020Service;

    @EJB
    private FileAfastamentoTceMg2020Service fileAfastamentoTceMg2020Service;

    @EJB
    private FileTetoRemuneratorioTceMg2020Service fileTetoRemuneratorioTceMg2020Service;

    @EJB
    private FileFolhaPagamentoTceMg2020Service fileFolhaPagamentoTceMg2020Service;

    @EJB
    private FileResponsavelTceMg2020Service fileResponsavelTceMg2020Service;

    @EJB
    private FileConsideracoesTceMg2020Service fileConsideracoesTceMg2020Service;

    @EJB
    private FileInconsistenciaService fileInconsistenciaService;

    /**
     * Unlike the class default, this entry point requires a transaction, so the entity and ceiling
     * lookups run in one started here or joined from the caller. Generators declared
     * NOT_SUPPORTED, such as the personal, responsible and ceiling ones, suspend it while they
     * run.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public File generate(TceMgParameters parameters) throws IOException, JRException, BusinessException {

        final EntidadeTceMg entidadeMg = entidadeMgService.getTribunalContasMg(parameters.getEntidade().getCodigo());

        // Shared by all generator calls below; each catch appends that generator's errors here.
        List<BusinessException> exceptions = new LinkedList<>();

        List<File> files = new LinkedList<>();

        // Loaded once and passed to both the personal and the ceiling generator, so both files
        // describe the same body.
        final OrgaoDoTetoVO orgaoDoTeto = orgaoTetoService.find(parameters.getEntidade().getCodigo());

        // The order of these calls sets the order of files in the list handed to the zip.
        try {
            files.add(fileIdentificacaoTceMg2020Service.generate(entidadeMg, parameters));
        } catch (BusinessExceptionList e) {
            exceptions.addAll(e.getExceptions());
        }

        try {
            files.add(filePessoalTceMg2020Service.generate(parameters, orgaoDoTeto));
        } catch (BusinessExceptionList e) {
            exceptions.addAll(e.getExceptions());
        }

        try {
            files.add(fileAgentePublicoTceMg2020Service.generate(parameters));
        } catch (BusinessExceptionList e) {
            exceptions.addAll(e.getExceptions());

        }

        try {
            files.add(fileAfastamentoTceMg2020Service.generate(parameters));
        } catch (BusinessExceptionList e) {
            exceptions.addAll(e.getExceptions());
        }

        try {

            files.add(fileTetoRemuneratorioTceMg2020Service.generate(parameters, orgaoDoTeto));

        } catch (BusinessExceptionList e) {
            exceptions.addAll(e.getExceptions());
        }

        try {
            files.add(fileFolhaPagamentoTceMg2020Service.generate(parameters));
        } catch (BusinessExceptionList e) {
            exceptions.addAll(e.getExceptions());
        }

        try {
            files.add(fileResponsavelTceMg2020Service.generate(parameters));
        } catch (BusinessExceptionList e) {
            exceptions.addAll(e.getExceptions());
        }

        // Called without a catch. Any exception it throws leaves generate at once, before the
        // gathered errors are turned into a report.
        files.add(fileConsideracoesTceMg2020Service.generate(parameters));

        // Any gathered error switches the result from the zip to the inconsistency report, and the
        // generated files are then not packaged.
        if (exceptions.size() > 0) {

            // Errors are de-duplicated by their report text. LinkedHashMap keeps the position
            // where a key first appeared, but put replaces the value, so the last exception with a
            // given text takes the first one's place. Example: A, B, A' where A and A' share text
            // yields A', B.
            Map<String, BusinessException> distinct = new LinkedHashMap<>();
            for (BusinessException exception : exceptions) {
                distinct.put(exception.getContextualValuesForReport(), exception);
            }
            exceptions = new LinkedList<>(distinct.values());

            return fileInconsistenciaService
                    .generate(new BusinessExceptionList(exceptions), parameters);
        } else {
            // Example: identifier 123, organ code 45, month code 03 and year 2020 give
            // FLPG_123_45_03_2020.zip inside the SIP temp directory.
            final String zipName = Paths.get(SIPUtil.SIP_TEMP_DIR_PATH, String
                    .format("FLPG_%s_%s_%s_%s.zip", entidadeMg.getCodigoIdentificador(), entidadeMg
                            .getCodigoOrgao(), parameters.getMes().getCodigo(), parameters.getAno()))
                    .toString();
            return Zips.compress(zipName, files);
        }
    }

}
