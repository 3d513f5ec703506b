/*
 * Stateless EJB that builds the editable field rows shown on worker record-change forms, stores
 * change requests and reads the configuration that decides which forms and fields are shown.
 * Entity-based forms load a worker, account, dependent, education, course, language or
 * previous-job record, or a blank one for a new item, and hand it to DadoAlteravelUtil through
 * getRegistros. Custom worker fields instead go through a configuration query followed by a native
 * query on TRABALHADOR. Submitted requests are checked against the worker's situation, given
 * generated ids and a protocol, and persisted. The remaining methods list requests, toggle form
 * visibility from AlteracaoCadastralConfig, remove NEGATIVA requests in a date window and export a
 * PDF protocol receipt.
 */
package br.com.zalleto.sipweb.impl;

import br.com.zalleto.filter.model.FilterInputType;
import br.com.zalleto.sip.business.api.CadastroEntidadeService;
import br.com.zalleto.sip.business.api.GenIdService;
import br.com.zalleto.sip.business.util.builder.ReportBuilder;
import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.commons.protocoloautenticacao.SipProtocoloAutenticacao;
import br.com.zalleto.sip.commons.protocoloautenticacao.SipProtocoloAutenticacaoFactory;
import br.com.zalleto.sip.persistence.entity.AlteracaoCadastralConfig;
import br.com.zalleto.sip.persistence.entity.CursoExtraCurricular;
import br.com.zalleto.sip.persistence.entity.DadoAlteravelFormulario;
import br.com.zalleto.sip.persistence.entity.Dependente;
import br.com.zalleto.sip.persistence.entity.DependentePK;
import br.com.zalleto.sip.persistence.entity.EmpregoAnterior;
import br.com.zalleto.sip.persistence.entity.EnsinoSuperior;
import br.com.zalleto.sip.persistence.entity.Sipcamposusuario;
import br.com.zalleto.sip.persistence.entity.SipwebSolicitacaoSituacao;
import br.com.zalleto.sip.persistence.entity.SolicitacaoAlteracaoCadastral;
import br.com.zalleto.sip.persistence.entity.SolicitacaoAlteracaoCadastralDoc;
import br.com.zalleto.sip.persistence.entity.SolicitacaoAlteracaoCadastralFoto;
import br.com.zalleto.sip.persistence.entity.SolicitacaoAlteracaoCadastralRegistro;
import br.com.zalleto.sip.persistence.entity.TipoCampoUsuario;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorConta;
import br.com.zalleto.sip.persistence.entity.TrabalhadorContaPK;
import br.com.zalleto.sip.persistence.entity.TrabalhadorEstadoSaoPaulo;
import br.com.zalleto.sip.persistence.entity.TrabalhadorIdioma;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.entity.TrabalhadorSituacao;
import br.com.zalleto.sip.persistence.vo.EntidadeMinVo;
import br.com.zalleto.sipweb.api.SolicitacaoAlteracaoCadastralService;
import br.com.zalleto.sipweb.business.api.SipwebService;
import br.com.zalleto.sipweb.exception.SolicitacaoSipwebException;
import br.com.zalleto.sipweb.util.DadoAlteravelUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.joda.time.DateTime;

@Stateless
public class SolicitacaoAlteracaoCadastralServiceImpl implements SolicitacaoAlteracaoCadastralService {

    /**
     * Every query, find, persist, merge and remove in this bean goes through this single sipwebPU
     * context.
     */
    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;
    /**
     * Supplies ids for the request and its registro, document and photo children in
     * solicitarAlteracaoCadastral.
     */
    @EJB
    private GenIdService genId;
    /**
     * Read only for the report header title in getProtocoloAleracaoCadastralPdf.
     */
    @EJB
    private SipwebService sipwebService;
    @EJB
    private CadastroEntidadeService entidadeService;
    /**
     * Supplies ids for new AlteracaoCadastralConfig rows in adicionarAlteracao.
     */
    @EJB
    private GenIdService genIdService;

    @Override
    public List<SolicitacaoAlteracaoCadastralRegistro> getTrabalhadorRegistros(TrabalhadorPK trabalhadorPK) {
        Trabalhador trabalhador = em.find(Trabalhador.class, trabalhadorPK);
        return getRegistros(trabalhador);
    }

    @Override
    public List<SolicitacaoAlteracaoCadastralRegistro> getInfosEstaduais(TrabalhadorPK trabalhadorPK) {
        Trabalhador trabalhador = em.find(Trabalhador.class, trabalhadorPK);
        // A worker with no state data still gets rows, built from an empty
        // TrabalhadorEstadoSaoPaulo, so the form shows the fields with no current values.
        return getRegistros(trabalhador.getDadosEstadoSaoPaulo() != null ? trabalhador.getDadosEstadoSaoPaulo() : new TrabalhadorEstadoSaoPaulo());
    }

    @Override
    public List<SolicitacaoAlteracaoCadastralRegistro> getCamposUsuarioRegistros(TrabalhadorPK trabalhadorPK) {
        // Selects the user-defined TRABALHADOR columns whose name matches a config entry of the
        // worker form with exibir set. The result is ordered by column name, and that order fixes
        // both the native SELECT list and how row positions map back to fields.
        final String jpql = "SELECT distinct s "
                + "FROM Sipcamposusuario s "
                + ", AlteracaoCadastralConfig c "
                + "WHERE c.form = :formTrab AND c.exibir = true "
                + "AND s.tabela = :tabela "
                + "AND s.nomesistema = c.campo "
                + "ORDER BY s.nomesistema";
        
        List<Sipcamposusuario> camposAlteracao = em.createQuery(jpql, Sipcamposusuario.class)
                .setParameter("formTrab", DadoAlteravelFormulario.TRABALHADOR.getId())
                .setParameter("tabela", DadoAlteravelFormulario.TRABALHADOR.name())
                .getResultList();

        // With no configured columns the native SELECT would have an empty column list, so the
        // method returns early.
        if (camposAlteracao.isEmpty()) {
            return new ArrayList<>();
        }

        // Joins the column names with commas. For fields A and B this builds "SELECT A, B FROM
        // TRABALHADOR WHERE EMPRESA = :entidade AND REGISTRO = :registro".
        StringBuilder sql = new StringBuilder("SELECT ");
        for (int i = 0; i < camposAlteracao.size(); i++) {
            sql.append(camposAlteracao.get(i).getNomesistema());
            if (i < camposAlteracao.size() - 1) {
                sql.append(", ");
            }
        }
        sql.append(" FROM TRABALHADOR WHERE EMPRESA = :entidade AND REGISTRO = :registro");
        Query q = em.createNativeQuery(sql.toString())
                .setParameter("entidade", trabalhadorPK.getEntidade())
                .setParameter("registro", trabalhadorPK.getRegistro());

        // The key identifies one worker, so only the first row is read. If no row matches, an
        // empty list is returned.
        final List<Object[]> resultList = q.getResultList();
        final List<SolicitacaoAlteracaoCadastralRegistro> retorno = new ArrayList<>();

        if (!resultList.isEmpty()) {
            final Object first = ((List<?>) resultList).get(0);
            // A native query that selects a single column yields the bare value instead of an
            // Object[], so a lone value is wrapped to keep row[i] indexing uniform.
            final Object[] row = first instanceof Object[] ? (Object[]) first : new Object[]{first};

            for (int i = 0; i < camposAlteracao.size(); i++) {
                // row[i] belongs to camposAlteracao.get(i) because the SELECT list was built in
                // the same order.
                retorno.add(makeSolicAlteracao(camposAlteracao.get(i), row[i]));
            }
        }

        return retorno;
    }

    /**
     * Turns one custom field and its current column value into a form row tied to the worker form.
     * The raw value is kept in objetoValor, and its string form becomes valorAtual, which is null
     * when the column is null.
     */
    private SolicitacaoAlteracaoCadastralRegistro makeSolicAlteracao(Sipcamposusuario campo, Object valorCampo) {
        final SolicitacaoAlteracaoCadastralRegistro solicAlt = new SolicitacaoAlteracaoCadastralRegistro();
        solicAlt.setColuna(campo.getNomesistema());
        solicAlt.setLabel(campo.getNomeusuario());
        solicAlt.setValorAtual(valorCampo != null ? valorCampo.toString() : null);
        solicAlt.setObjetoValor(valorCampo);
        solicAlt.setFormularioId(DadoAlteravelFormulario.TRABALHADOR.getId());

        solicAlt.setInputType(getFilterType(campo.getTipo()));
        solicAlt.setInputSize(campo.getTamanho());

        // Only combo fields that have items get a value list. Both label and id use the item's
        // "nome" property, so the chosen name itself is the submitted value.
        if (campo.getTipo().equals(TipoCampoUsuario.CampoUsuarioCombo) && campo.getSipcamposusuarioitensList().size() > 0) {
                solicAlt.setValues(campo.getSipcamposusuarioitensList());
                solicAlt.setValueLabel("nome");
                solicAlt.setValueID("nome");
        }

         return solicAlt;
    }

    /**
     * Maps a custom field type to the input widget. Null or any type not listed falls through to
     * TEXT.
     */
    private FilterInputType getFilterType(TipoCampoUsuario tipoCampoUsuario) {
        if (tipoCampoUsuario != null) {
            switch (tipoCampoUsuario) {
                case CampoUsuarioTexto:
                    return FilterInputType.TEXT;
                case CampoUsuarioData:
                    return FilterInputType.CALENDAR;
                case CampoUsuarioInteiro:
                    return FilterInputType.NUMBER;
                case CampoUsuarioMoeda:
                    return FilterInputType.DECIMAL;
                case CampoUsuarioBoolean:
                    return FilterInputType.BOOLEAN_RADIO;
                case CampoUsuarioCombo:
                    return FilterInputType.SELECT_ONE_MENU;
            }
        }
        return FilterInputType.TEXT;
    }

    @Override
    public List<SolicitacaoAlteracaoCadastralRegistro> getContaRegistros(TrabalhadorContaPK trabalhadorContaPK) {
        TrabalhadorConta trabalhadorConta = em.find(TrabalhadorConta.class, trabalhadorContaPK);
        return getRegistros(trabalhadorConta);
    }

    @Override
    public List<SolicitacaoAlteracaoCadastralRegistro> getDependenteRegistros(DependentePK dependentePK) {
        Dependente dependente = em.find(Dependente.class, dependentePK);
        return getRegistros(dependente);
    }

    @Override
    public List<SolicitacaoAlteracaoCadastralRegistro> getEmpregoAnteriorRegistros(int id) {
        EmpregoAnterior empregoAnterior = em.find(EmpregoAnterior.class, id);
        return getRegistros(empregoAnterior);
    }

    @Override
    public List<SolicitacaoAlteracaoCadastralRegistro> getEnsinoSuperiorRegistros(int ensinoId) {
        // Unlike the em.find lookups, getSingleResult throws NoResultException when no
        // EnsinoSuperior has this id instead of passing null on.
        TypedQuery<EnsinoSuperior> query = em.createQuery("SELECT e FROM EnsinoSuperior e WHERE e.id = :ensinoId", EnsinoSuperior.class);
        query.setParameter("ensinoId", ensinoId);

        EnsinoSuperior ensinoSuperior = query.getSingleResult();
        return getRegistros(ensinoSuperior);
    }

    @Override
    public List<SolicitacaoAlteracaoCadastralRegistro> getCursoExtraRegistros(int cursoExtracurricularId) {
        CursoExtraCurricular curso = em.find(CursoExtraCurricular.class, cursoExtracurricularId);
        return getRegistros(curso);
    }

    @Override
    public List<SolicitacaoAlteracaoCadastralRegistro> getIdiomaRegistros(int id) {
        TrabalhadorIdioma trabalhadorIdioma = em.find(TrabalhadorIdioma.class, id);
        return getRegistros(trabalhadorIdioma);
    }

    @Override
    public List<EnsinoSuperior> getEnsinosSuperiores(String cpf) {
        // The fetch join loads grauInstrucao in the same query. Entries come newest end date
        // first.
        TypedQuery<EnsinoSuperior> query = em.createQuery("SELECT e FROM EnsinoSuperior e LEFT JOIN FETCH e.grauInstrucao i WHERE e.cpf = :cpf ORDER BY e.dataFim DESC", EnsinoSuperior.class);
        query.setParameter("cpf", cpf);
        return query.getResultList();
    }

    @Override
    public List<CursoExtraCurricular> getCursosExtraCurriculares(String cpf) {
        TypedQuery<CursoExtraCurricular> query = em.createQuery("SELECT c FROM CursoExtraCurricular c WHERE c.cpf = :cpf ORDER BY c.dataConclusao DESC", CursoExtraCurricular.class);
        query.setParameter("cpf", cpf);

        return query.getResultList();
    }

    @Override
    public List<TrabalhadorIdioma> getIdiomas(String cpf) {
        TypedQuery<TrabalhadorIdioma> query = em.createQuery("SELECT i FROM TrabalhadorIdioma i WHERE i.cpf = :cpf", TrabalhadorIdioma.class);
        query.setParameter("cpf", cpf);
        return query.getResultList();
    }

    @Override
    public List<EmpregoAnterior> getEmpregoAnterior(String cpf) {
        TypedQuery<EmpregoAnterior> query = em.createQuery("SELECT e FROM EmpregoAnterior e WHERE e.cpf = :cpf", EmpregoAnterior.class);
        query.setParameter("cpf", cpf);
        return query.getResultList();
    }

    @Override
    public List<SolicitacaoAlteracaoCadastralRegistro> getNovoDependente(TrabalhadorPK trabalhadorPK) {
        // Rows for a new dependent come from an empty entity with item set to 0. This relies on
        // the new Dependente already holding a key object.
        Dependente dependente = new Dependente();
        dependente.getDependentesPK().setItem((short) 0);
        return getRegistros(dependente);
    }

    @Override
    public List<SolicitacaoAlteracaoCadastralRegistro> getNovoEnsinoSuperior(TrabalhadorPK trabalhadorPK) {
        // The new-item methods below follow the same pattern: an empty entity with its id or item
        // set to 0 is passed through getRegistros.
        EnsinoSuperior ensinoSuperior = new EnsinoSuperior();
        ensinoSuperior.setId(0);
        return getRegistros(ensinoSuperior);
    }

    @Override
    public List<SolicitacaoAlteracaoCadastralRegistro> getNovoCursoExtracurricular(TrabalhadorPK trabalhadorPK) {
        CursoExtraCurricular curso = new CursoExtraCurricular();
        curso.setId(0);
        return getRegistros(curso);
    }

    @Override
    public List<SolicitacaoAlteracaoCadastralRegistro> getNovoIdioma(TrabalhadorPK trabalhadorPK) {
        TrabalhadorIdioma trabalhadorIdioma = new TrabalhadorIdioma();
        trabalhadorIdioma.setId(0);
        return getRegistros(trabalhadorIdioma);
    }

    @Override
    public List<SolicitacaoAlteracaoCadastralRegistro> getNovaConta(TrabalhadorPK trabalhadorPK) {
        TrabalhadorConta trabalhadorConta = new TrabalhadorConta();
        trabalhadorConta.getTrabalhadorContaPK().setItem((short) 0);
        return getRegistros(trabalhadorConta);
    }

    @Override
    public List<SolicitacaoAlteracaoCadastralRegistro> getNovoEmpregoAnterior(TrabalhadorPK trabalhadorPK) {
        EmpregoAnterior empregoAnterior = new EmpregoAnterior();
        empregoAnterior.setId(0);
        return getRegistros(empregoAnterior);
    }

    @Override
    public SolicitacaoAlteracaoCadastral solicitarAlteracaoCadastral(SolicitacaoAlteracaoCadastral solicitacao, boolean solicitacaoNegativa) throws SolicitacaoSipwebException {
        // Requests are accepted only for an existing worker whose situation code equals
        // TrabalhadorSituacao.NORMAL. Any other case ends in the invalid-situation exception.
        Trabalhador trabalhador = em.find(Trabalhador.class, solicitacao.getTrabalhador().getTrabalhadorPK());
        if (trabalhador != null && TrabalhadorSituacao.NORMAL.getCodigo().equals(trabalhador.getSituacao())) {
            // Rejects a request only when all three collections are null. Empty lists pass this
            // check. A negative request needs no content at all.
            if (solicitacao.getRegistrosList() == null && solicitacao.getDocumentosApresentados() == null && solicitacao.getFotosApresentadas() == null && !solicitacaoNegativa) {
                throw new SolicitacaoSipwebException("Nenhuma informação foi preenchida para alteração");
            }
            // Each entity takes its id from its own named generator sequence, and all ids are
            // assigned before the single persist.
            solicitacao.setId(genId.getNext("GEN_SOLICITACAO_ALT_CAD").intValue());
            solicitacao.setProtocolo(gerarProtocolo());
            solicitacao.setDataSolicitacao(new Date());
            // A negative request is stored as NEGATIVA and any other as PENDENTE.
            // removeSolicitacaoNegativa deletes only NEGATIVA requests.
            solicitacao.setSituacao(solicitacaoNegativa ? SipwebSolicitacaoSituacao.NEGATIVA : SipwebSolicitacaoSituacao.PENDENTE);
            if (solicitacao.getRegistrosList() != null) {
                for (SolicitacaoAlteracaoCadastralRegistro registro : solicitacao.getRegistrosList()) {
                    registro.setId(genId.getNext("GEN_SOLICITACAO_ALT_CAD_REG").intValue());
                }
            }
            if (solicitacao.getDocumentosApresentados() != null) {
                for (SolicitacaoAlteracaoCadastralDoc documento : solicitacao.getDocumentosApresentados()) {
                    documento.setId(genId.getNext("GEN_SOLICITACAO_ALT_CAD_DOC").intValue());
                }
            }
            if (solicitacao.getFotosApresentadas() != null) {
                for (SolicitacaoAlteracaoCadastralFoto foto : solicitacao.getFotosApresentadas()) {
                    foto.setId(genId.getNext("GEN_SOLICITACAO_ALT_CAD_FOTO").intValue());
                }
            }
            em.persist(solicitacao);
            return solicitacao;
        }
        throw SolicitacaoSipwebException.createSituacaoTrabalhadorInvalida();
    }

    private String gerarProtocolo() {
        // The protocol string is whatever toString of a fresh factory-made
        // SipProtocoloAutenticacao returns.
        SipProtocoloAutenticacao protocolo = SipProtocoloAutenticacaoFactory.getNewProtocoloAutenticacao();

        return protocolo.toString();
    }

    /**
     * Every entity-based registro method funnels through here. DadoAlteravelUtil uses the entity
     * manager and the given object to produce the rows.
     */
    private List<SolicitacaoAlteracaoCadastralRegistro> getRegistros(Object object) {
        return new DadoAlteravelUtil(em, object).generateRegistros();
    }

    @Override
    public List<SolicitacaoAlteracaoCadastral> getSolicitacoes(TrabalhadorPK trabalhadorPK, DadoAlteravelFormulario formulario) {
        // Returns at most the 10 most recent requests for the worker on one form, matched by the
        // form's numeric id.
        TypedQuery<SolicitacaoAlteracaoCadastral> query = em.createQuery("SELECT s FROM SolicitacaoAlteracaoCadastral s WHERE s.trabalhador.trabalhadorPK = :trabalhadorPK AND s.formulario = :formulario ORDER BY s.dataSolicitacao DESC", SolicitacaoAlteracaoCadastral.class);
        query.setParameter("trabalhadorPK", trabalhadorPK);
        query.setParameter("formulario", formulario.getId());
        query.setMaxResults(10);
        return query.getResultList();
    }

    @Override
    public List<SolicitacaoAlteracaoCadastralRegistro> getSolicitacaoRegistro(int id) {
        TypedQuery<SolicitacaoAlteracaoCadastralRegistro> query = em.createQuery("SELECT s FROM SolicitacaoAlteracaoCadastralRegistro s WHERE s.solicitacao.id = :id", SolicitacaoAlteracaoCadastralRegistro.class);
        query.setParameter("id", id);
        return query.getResultList();
    }

    @Override
    public List<SolicitacaoAlteracaoCadastralDoc> findDocumentosBySolicitacoaId(int id) {
        final String jpql = " select sacd from SolicitacaoAlteracaoCadastralDoc sacd"
                + " where sacd.solicitacao.id = :solicitacaoId";

        // Untyped query, so the result list is returned without a type check on its elements.
        return em.createQuery(jpql)
                .setParameter("solicitacaoId", id)
                .getResultList();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public boolean showFormacaoProfissional() {
        // Formação profissional is shown when any one of the course, higher-education or language
        // forms has a visible config entry.
        return showForm(Arrays.asList(
                DadoAlteravelFormulario.CURSO_EXTRA.getId(),
                DadoAlteravelFormulario.ENSINO_SUPERIOR.getId(),
                DadoAlteravelFormulario.IDIOMA.getId()));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public boolean showTempoServicoAnterior() {
        return showForm(Arrays.asList(DadoAlteravelFormulario.EMPREGO_ANTERIOR.getId()));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public boolean showDependentes() {
        return showForm(Arrays.asList(DadoAlteravelFormulario.DEPENDENTE.getId()));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public boolean showContaBancaria() {
        return showForm(Arrays.asList(DadoAlteravelFormulario.CONTA.getId()));
    }

    private boolean showForm(final List<Integer> forms) {
        // Yields true when at least one config row for the given form ids has exibir set. COALESCE
        // keeps the comparison at 0 when nothing matches.
        final String jpql = "SELECT CASE WHEN COALESCE(COUNT(c.id), 0) > 0 THEN true ELSE false END "
                + "FROM AlteracaoCadastralConfig c "
                + "WHERE c.form IN (:form) AND c.exibir = true";

        return em.createQuery(jpql, Boolean.class)
                .setParameter("form", forms)
                .getSingleResult();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public List<AlteracaoCadastralConfig> findAllAlteracaoCadastralConfig() {
        return em
                .createQuery("SELECT c FROM AlteracaoCadastralConfig c", AlteracaoCadastralConfig.class)
                .getResultList();
    }

    @Override
    public void save(List<AlteracaoCadastralConfig> all) {
        // Each config is merged one by one. merge returns a managed copy, and the passed objects
        // themselves are not made managed.
        for (AlteracaoCadastralConfig config : all) {
            em.merge(config);
        }
    }

    @Override
    public void adicionarAlteracao(AlteracaoCadastralConfig alteracao) {
        // A null id marks a new config, which gets a generated id and is persisted. Any other id
        // is merged as an update.
        if (alteracao.getId() == null) {
            alteracao.setId(genIdService.getNext("GEN_ALT_CAD_CONFIG").intValue());
            em.persist(alteracao);
        } else {
            em.merge(alteracao);
        }
    }

    @Override
    public File getProtocoloAleracaoCadastralPdf(TrabalhadorPK trabalhadorPk, String protocolo) throws BusinessException {
        try {
            final String fileName = String.format("protocolo-solicitacao-alteracao-cadastral");
            // The report receives the worker entity, the protocol text, the entity summary and the
            // header title as parameters of the jrxml template.
            final EntidadeMinVo entidade = entidadeService.getEntidadeMinByCodigo(trabalhadorPk.getEntidade());
            final Trabalhador trabalhador = em.find(Trabalhador.class, trabalhadorPk);
            return new ReportBuilder("reports/ProtocoloSolicitacaoAlteracaoCadastral.jrxml")
                    .addParameter("TRABALHADOR", trabalhador)
                    .addParameter("PROTOCOLO", protocolo)
                    .addParameter("ENTIDADE", entidade)
                    .addParameter("TITULO_CABECALHO", sipwebService.getParams().getTitutoCabecalho())
                    .build()
                    .exportToPdfFile(fileName);
        } catch (Exception e) {
            // Any failure while loading data or building and exporting the report yields null, so
            // callers must check the returned File for null.
            return null;
        }
    }

    @Override
    public boolean permitirDocumentosApresentados() {
        // Expects exactly one config row with campo DOCUMENTOS_APRESENTADOS. getSingleResult
        // throws NoResultException when there is none and NonUniqueResultException when there are
        // several.
        final String jpql = "SELECT c.exibir "
                + "FROM AlteracaoCadastralConfig c "
                + "WHERE c.campo = 'DOCUMENTOS_APRESENTADOS'";

        return em.createQuery(jpql, Boolean.class).getSingleResult();
    }
    
    @Override
    public boolean permitirFotoApresentada() {
        // Same single-row expectation as above, for the config row with campo FOTO.
        final String jpql = "SELECT c.exibir "
                + "FROM AlteracaoCadastralConfig c "
                + "WHERE c.campo = 'FOTO'";

        return em.createQuery(jpql, Boolean.class).getSingleResult();
    }
    
    /**
     * Moves the end of a date window to the last second of its day. A date at 00:00:00 becomes
     * 23:59:59 of the same day, while a time of 10:00 would become 09:59:59 of the next day. If
     * Joda fails, the original date is kept.
     */
    private Date getEndOfDay(final Date day) {
        try {
            return new DateTime(day).plusDays(1).minusSeconds(1).toDate();
        } catch (Exception e) {
            return day;
        }
    }

    @Override
    public boolean existsSolicitacaoInPeriod(final TrabalhadorPK trabalhadorPK, final Date dataInicial, final Date dataFinal) {
        try {
            // BETWEEN is inclusive at both ends, and the end is widened by getEndOfDay so requests
            // made during the final day count.
            return em.createQuery("SELECT s FROM SolicitacaoAlteracaoCadastral s WHERE s.trabalhador.trabalhadorPK = :trabalhadorPK "
                    + "\tAND s.dataSolicitacao BETWEEN :dataInicial AND :dataFinal", SolicitacaoAlteracaoCadastral.class)
                    .setParameter("trabalhadorPK", trabalhadorPK)
                    .setParameter("dataInicial", dataInicial)
                    .setParameter("dataFinal", getEndOfDay(dataFinal))
                    .setMaxResults(1)
                    .getSingleResult() != null;
        } catch (NoResultException e) {
            return false;
        } catch (Exception e) {
            // Any other error is printed and also reported as false, so callers cannot tell an
            // error apart from no request.
            e.printStackTrace();
            return false;
        }
    }
    
    @Override
    public void removeSolicitacaoNegativa(final TrabalhadorPK trabalhadorPK, final Date dataInicial, final Date dataFinal) {
        try {
            // Removes only NEGATIVA requests of this worker that fall in the window, with the same
            // end-of-day widening as existsSolicitacaoInPeriod.
            for(SolicitacaoAlteracaoCadastral solicitacao : em.createQuery("SELECT s FROM SolicitacaoAlteracaoCadastral s WHERE s.trabalhador.trabalhadorPK = :trabalhadorPK "
                    + "\tAND s.situacao = :situacao "
                    + "\tAND s.dataSolicitacao BETWEEN :dataInicial AND :dataFinal", SolicitacaoAlteracaoCadastral.class)
                    .setParameter("trabalhadorPK", trabalhadorPK)
                    .setParameter("situacao", SipwebSolicitacaoSituacao.NEGATIVA)
                    .setParameter("dataInicial", dataInicial)
                    .setParameter("dataFinal", getEndOfDay(dataFinal))
                    .getResultList()) {
                em.remove(solicitacao);
            }
        } catch (Exception e) {
            // Errors are printed and swallowed, so the method returns normally even if some
            // removals did not happen.
            e.printStackTrace();
        }
        
    }
    
}
