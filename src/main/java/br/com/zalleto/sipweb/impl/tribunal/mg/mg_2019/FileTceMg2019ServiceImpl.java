/*
 * Runs a full monthly export. It looks up the entity's settings and teto organ once, then calls
 * each file generator in turn. Every BusinessExceptionList a generator throws is collected instead
 * of ending the run. If any errors were collected, they are de-duplicated and an inconsistency
 * report is returned in place of the archive. Otherwise all generated files are zipped under a
 * name built from the entity codes, month and year. This method runs in a REQUIRED transaction,
 * while the class default is NOT_SUPPORTED.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg.mg_2019;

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
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2019.FileAfastamentoTceMg2019Service;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2019.FileAgentePublicoTceMg2019Service;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2019.FileConsideracoesTceMg2019Service;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2019.FileFolhaPagamentoTceMg2019Service;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2019.FileIdentificacaoTceMg2019Service;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2019.FilePessoalTceMg2019Service;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2019.FileResponsavelTceMg2019Service;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2019.FileTceMg2019Service;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2019.FileTetoRemuneratorioTceMg2019Service;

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
public class FileTceMg2019ServiceImpl implements FileTceMg2019Service {

    @EJB
    private EntidadeMgService entidadeMgService;
    @EJB
    private OrgaoTetoService orgaoTetoService;
    @EJB
    private FileIdentificacaoTceMg2019Service fileIdentificacaoTceMgService;
    @EJB
    private FilePessoalTceMg2019Service filePessoalTceMgService;
    @EJB
    private FileAgentePublicoTceMg2019Service fileAgentePublicoTceMgService;
    @EJB
    private FileAfastamentoTceMg2019Service fileAfastamentoTceMgService;
    @EJB
    private FileTetoRemuneratorioTceMg2019Service fileTetoRemuneratorioTceMgService;
    @EJB
    private FileFolhaPagamentoTceMg2019Service fileFolhaPagamentoTceMgService;
    @EJB
    private FileResponsavelTceMg2019Service fileResponsavelTceMgService;
    @EJB
    private FileConsideracoesTceMg2019Service fileConsideracoesTceMgService;
    @EJB
    private FileInconsistenciaService fileInconsistenciaService;

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public File generate(TceMgParameters parameters) throws IOException, JRException, BusinessException {
        EntidadeTceMg entidadeMg = entidadeMgService.getTribunalContasMg(parameters.getEntidade().getCodigo());
        List<BusinessException> exceptions = new LinkedList<>();
        List<File> files = new LinkedList<>();
        // Fetched once and shared by the personal-data generator and the teto generator.
        OrgaoDoTetoVO orgaoDoTeto = orgaoTetoService.find(parameters.getEntidade().getCodigo());
        // Each generator has its own try, so a failure drops only that generator's file and the
        // later generators still run. Only BusinessExceptionList is caught here; an IOException
        // ends the whole export.
        try {
            files.add(fileIdentificacaoTceMgService.generate(entidadeMg, parameters));
        } catch (BusinessExceptionList ex) {
            exceptions.addAll(ex.getExceptions());
        }
        try {
            files.add(filePessoalTceMgService.generate(parameters, orgaoDoTeto));
        } catch (BusinessExceptionList ex) {
            exceptions.addAll(ex.getExceptions());
        }
        try {
            files.add(fileAgentePublicoTceMgService.generate(parameters));
        } catch (BusinessExceptionList ex) {
            exceptions.addAll(ex.getExceptions());
        }
        try {
            files.add(fileAfastamentoTceMgService.generate(parameters));
        } catch (BusinessExceptionList ex) {
            exceptions.addAll(ex.getExceptions());
        }
        try {
            files.add(fileTetoRemuneratorioTceMgService.generate(parameters, orgaoDoTeto));
        } catch (BusinessExceptionList ex) {
            exceptions.addAll(ex.getExceptions());
        }
        try {
            files.add(fileFolhaPagamentoTceMgService.generate(parameters));
        } catch (BusinessExceptionList ex) {
            exceptions.addAll(ex.getExceptions());
        }
        try {
            files.add(fileResponsavelTceMgService.generate(parameters));
        } catch (BusinessExceptionList ex) {
            exceptions.addAll(ex.getExceptions());
        }
        // Not wrapped, so any exception from this generator leaves the method directly and skips
        // both the report and the archive.
        files.add(fileConsideracoesTceMgService.generate(parameters));

        if (exceptions.size() > 0) {

            // A LinkedHashMap keyed by the report values keeps one exception per distinct key, at
            // the position where that key first appeared. If two generators report equal values,
            // the report lists them once.
            Map<String, BusinessException> distinct = new LinkedHashMap<>();
            for (BusinessException exception : exceptions) {
                distinct.put(exception.getContextualValuesForReport(), exception);
            }
            exceptions = new LinkedList<>(distinct.values());
            // Files already generated are not returned on this path; the caller gets only the
            // report file.
            return fileInconsistenciaService.generate(new BusinessExceptionList(exceptions), parameters);
        }

        // The name has the pattern FLPG_<codigoIdentificador>_<codigoOrgao>_<month
        // code>_<year>.zip, placed in the SIP temp directory.
        String zipName = Paths.get(SIPUtil.SIP_TEMP_DIR_PATH, String.format("FLPG_%s_%s_%s_%s.zip",
                entidadeMg.getCodigoIdentificador(),
                entidadeMg.getCodigoOrgao(),
                parameters.getMes().getCodigo(),
                parameters.getAno())).toString();

        return Zips.compress(zipName, files);
    }
}
