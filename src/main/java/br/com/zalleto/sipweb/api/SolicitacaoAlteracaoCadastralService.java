/*
 * Declares the local contract behind worker data-change requests. Most lookups return
 * SolicitacaoAlteracaoCadastralRegistro lists in two shapes: existing-record lists keyed by a
 * specific record (dependent, account, idiom, course, degree, prior job) and getNovo lists keyed
 * only by the worker for a record not yet present. Boolean show and permitir methods expose
 * configuration, AlteracaoCadastralConfig entries are listed and saved, and a protocol PDF is
 * returned as a File.
 */
package br.com.zalleto.sipweb.api;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.AlteracaoCadastralConfig;
import br.com.zalleto.sip.persistence.entity.CursoExtraCurricular;
import br.com.zalleto.sip.persistence.entity.DadoAlteravelFormulario;
import br.com.zalleto.sip.persistence.entity.DependentePK;
import br.com.zalleto.sip.persistence.entity.EmpregoAnterior;
import br.com.zalleto.sip.persistence.entity.EnsinoSuperior;
import br.com.zalleto.sip.persistence.entity.SolicitacaoAlteracaoCadastral;
import br.com.zalleto.sip.persistence.entity.SolicitacaoAlteracaoCadastralDoc;
import br.com.zalleto.sip.persistence.entity.SolicitacaoAlteracaoCadastralRegistro;
import br.com.zalleto.sip.persistence.entity.TrabalhadorContaPK;
import br.com.zalleto.sip.persistence.entity.TrabalhadorIdioma;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sipweb.exception.SolicitacaoSipwebException;

import java.io.File;
import java.util.Date;
import java.util.List;

import javax.ejb.Local;

@Local
public interface SolicitacaoAlteracaoCadastralService {

    /**
     * The boolean flag is passed in by the caller; permitirDocumentosApresentados below returns a
     * boolean of the same name, which a caller can pass here.
     */
    public SolicitacaoAlteracaoCadastral solicitarAlteracaoCadastral(SolicitacaoAlteracaoCadastral solicitacaoAlteracaoCadastral, boolean permitirDocumentosApresentados) throws SolicitacaoSipwebException;

    public List<SolicitacaoAlteracaoCadastralRegistro> getTrabalhadorRegistros(TrabalhadorPK trabalhadorPK);

    public List<SolicitacaoAlteracaoCadastralRegistro> getInfosEstaduais(TrabalhadorPK trabalhadorPK);

    public List<SolicitacaoAlteracaoCadastralRegistro> getCamposUsuarioRegistros(TrabalhadorPK trabalhadorPK);

    /**
     * Existing-record lookups take an int id or a composite key, whereas the matching getNovo
     * methods take only the TrabalhadorPK.
     */
    public List<SolicitacaoAlteracaoCadastralRegistro> getEnsinoSuperiorRegistros(int ensinoSuperiorId);
    
    public List<CursoExtraCurricular> getCursosExtraCurriculares(String descricao);

    public List<SolicitacaoAlteracaoCadastralRegistro> getNovoDependente(TrabalhadorPK trabalhadorPK);

    public List<SolicitacaoAlteracaoCadastralRegistro> getNovoEnsinoSuperior(TrabalhadorPK trabalhadorPK);

    public List<SolicitacaoAlteracaoCadastralRegistro> getNovoCursoExtracurricular(TrabalhadorPK trabalhadorPK);

    public List<SolicitacaoAlteracaoCadastralRegistro> getNovoIdioma(TrabalhadorPK trabalhadorPK);

    public List<SolicitacaoAlteracaoCadastralRegistro> getDependenteRegistros(DependentePK dependentePK);

    public List<SolicitacaoAlteracaoCadastralRegistro> getNovaConta(TrabalhadorPK trabalhadorPK);

    /**
     * Filters requests by worker and by a DadoAlteravelFormulario type.
     */
    public List<SolicitacaoAlteracaoCadastral> getSolicitacoes(TrabalhadorPK trabalhadorPK, DadoAlteravelFormulario type);

    public List<SolicitacaoAlteracaoCadastralRegistro> getIdiomaRegistros(int idiomaCodigo);

    public List<SolicitacaoAlteracaoCadastralRegistro> getCursoExtraRegistros(int cursoExtraCurricularId);

    public List<EnsinoSuperior> getEnsinosSuperiores(String descricao);

    /**
     * Takes no arguments, so its answer does not depend on any worker; the other show methods
     * share this shape.
     */
    public boolean showFormacaoProfissional();

    public List<TrabalhadorIdioma> getIdiomas(String descricao);

    public List<SolicitacaoAlteracaoCadastralRegistro> getContaRegistros(TrabalhadorContaPK trabalhadorContaPK);

    public List<EmpregoAnterior> getEmpregoAnterior(String nome);

    public boolean showTempoServicoAnterior();

    public List<SolicitacaoAlteracaoCadastralRegistro> getNovoEmpregoAnterior(TrabalhadorPK trabalhadorPK);

    public List<SolicitacaoAlteracaoCadastralRegistro> getEmpregoAnteriorRegistros(int tempoServicoAnterior);

    /**
     * Takes a request id and returns its registro rows; findDocumentosBySolicitacoaId takes the
     * same id for documents.
     */
    public List<SolicitacaoAlteracaoCadastralRegistro> getSolicitacaoRegistro(int solicitacaoId);

    public List<SolicitacaoAlteracaoCadastralDoc> findDocumentosBySolicitacoaId(int solicitacaoId);

    public boolean showDependentes();

    public boolean showContaBancaria();

    public List<AlteracaoCadastralConfig> findAllAlteracaoCadastralConfig();

    /**
     * Takes a whole list, while adicionarAlteracao takes one entry.
     */
    public void save(List<AlteracaoCadastralConfig> list);

    public void adicionarAlteracao(AlteracaoCadastralConfig e);

    /**
     * Returns a java.io.File rather than a stream, and may raise BusinessException.
     */
    public File getProtocoloAleracaoCadastralPdf(TrabalhadorPK trabalhadorPK, String contrato) throws BusinessException;

    public boolean permitirDocumentosApresentados();

    public boolean permitirFotoApresentada();

    /**
     * This check and removeSolicitacaoNegativa take the same worker key and date range, so one
     * range can be checked and then used for removal.
     */
    public boolean existsSolicitacaoInPeriod(TrabalhadorPK trabalhadorPK, Date dataInicio, Date dataFim);

    public void removeSolicitacaoNegativa(TrabalhadorPK trabalhadorPK, Date dataInicio, Date dataFim);
    
}
