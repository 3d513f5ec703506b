/*
 * Implements the medical examination (perícia) service as a stateless EJB over a container-managed
 * EntityManager. It offers lookups for doctors, appointments, CIDs, exams, absence codes and
 * forms, and save methods that write an examiner's response together with its dependent rows. Most
 * new rows get their ids from GenIdService, one named generator per table. In several save methods
 * an id of 0 marks a record as new, so it is persisted; any other id is merged. Status changes
 * load a PericiaStatus row by a fixed id, and the report methods fill a parameter map for
 * JasperReportSipwebService.
 */
package br.com.zalleto.sipweb.impl;

import br.com.zalleto.sip.business.api.AutoCompleteService;
import br.com.zalleto.sip.business.api.CadastroAfastamentoService;
import br.com.zalleto.sip.business.api.CadastroEntidadeService;
import br.com.zalleto.sip.business.api.GenIdService;
import br.com.zalleto.sip.business.api.TrabalhadorService;
import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionRollbackEJB;
import br.com.zalleto.sip.persistence.entity.Cid;
import br.com.zalleto.sip.persistence.entity.CidMovimentoSefip;
import br.com.zalleto.sip.persistence.entity.CodigoAfastamento;
import br.com.zalleto.sip.persistence.entity.Exame;
import br.com.zalleto.sip.persistence.entity.Medico;
import br.com.zalleto.sip.persistence.entity.MovimentoSefip;
import br.com.zalleto.sip.persistence.entity.Pericia;
import br.com.zalleto.sip.persistence.entity.PericiaAfastamentoNovo;
import br.com.zalleto.sip.persistence.entity.PericiaAgenda;
import br.com.zalleto.sip.persistence.entity.PericiaAgendaNova;
import br.com.zalleto.sip.persistence.entity.PericiaCidPerito;
import br.com.zalleto.sip.persistence.entity.PericiaExame;
import br.com.zalleto.sip.persistence.entity.PericiaForm;
import br.com.zalleto.sip.persistence.entity.PericiaFormPergunta;
import br.com.zalleto.sip.persistence.entity.PericiaFormPerguntaOpcao;
import br.com.zalleto.sip.persistence.entity.PericiaFormResposta;
import br.com.zalleto.sip.persistence.entity.PericiaFormulario;
import br.com.zalleto.sip.persistence.entity.PericiaFormularioPergunta;
import br.com.zalleto.sip.persistence.entity.PericiaFormularioPerguntaOpcao;
import br.com.zalleto.sip.persistence.entity.PericiaFormularioResposta;
import br.com.zalleto.sip.persistence.entity.PericiaFormularioTipoOpcao;
import br.com.zalleto.sip.persistence.entity.PericiaNova;
import br.com.zalleto.sip.persistence.entity.PericiaResposta;
import br.com.zalleto.sip.persistence.entity.PericiaSima;
import br.com.zalleto.sip.persistence.entity.PericiaSimaExame;
import br.com.zalleto.sip.persistence.entity.PericiaSituacaoTrabalhador;
import br.com.zalleto.sip.persistence.entity.PericiaStatus;
import br.com.zalleto.sip.persistence.entity.Pessoa;
import br.com.zalleto.sip.persistence.entity.TipoExameEnum;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.enums.EntitiesOfTrabalhador;
import br.com.zalleto.sip.persistence.enums.TipoCidEnum;
import br.com.zalleto.sip.persistence.vo.EntidadeMinVo;
import br.com.zalleto.sipweb.api.CadastroLayoutWebService;
import br.com.zalleto.sipweb.api.JasperReportSipwebService;
import br.com.zalleto.sipweb.api.PericiaMedicaService;
import br.com.zalleto.sipweb.vo.MovimentoSefipVo;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.commons.lang3.StringUtils;

/**
 * Stateless session bean, so it keeps no state between calls. Each public method runs in the
 * container's default transaction unless annotated NOT_SUPPORTED, and the injected services below
 * share that transaction when called.
 */
@Stateless
public class PericiaMedicaServiceImpl implements PericiaMedicaService {

    /**
     * Every query and write in this class goes through this persistence context. Entities
     * persisted in one call are written when it flushes or at commit.
     */
    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;
    @EJB
    private GenIdService genid;
    @EJB
    private CadastroAfastamentoService cadastroAfastamentoService;
    @EJB
    private JasperReportSipwebService jasperReportService;
    @EJB
    private CadastroEntidadeService entidadeService;
    @EJB
    private AutoCompleteService autoCompleteService;
    @EJB
    private TrabalhadorService trabalhadorService;

    /**
     * Returns at most 10 doctors flagged perito = 'S' whose name contains the given text, ordered
     * by name. The text is concatenated between '%' wildcards inside the query, so a call with
     * "ana" matches "%ana%".
     */
    @Override
    public List<Medico> getMedicosPeritos(String nome) {
        TypedQuery<Medico> query = em.createQuery("SELECT m FROM Medico m WHERE m.perito = 'S' AND m.nome LIKE '%'||:nome||'%' ORDER BY m.nome", Medico.class);
        query.setParameter("nome", nome);
        query.setMaxResults(10);
        return query.getResultList();
    }

    /**
     * Builds the appointment query from whichever filters are non-null; a null filter is simply
     * left out, so passing all nulls returns every appointment. Worker and doctor are fetch-joined
     * so callers can read them without further loads.
     */
    @Override
    public List<PericiaAgenda> getConsultas(Medico medico, Date periodoInicio, Date periodoFim, Trabalhador trabalhador) {
        StringBuilder jpql = new StringBuilder();
        jpql.append("SELECT pa FROM PericiaAgenda pa ");
        jpql.append("LEFT JOIN FETCH pa.trabalhador ");
        jpql.append("LEFT JOIN FETCH pa.medico ");
        // "1=1" lets every optional clause below start with AND regardless of which ones are
        // present.
        jpql.append("WHERE 1=1 ");
        if (medico != null) {
            jpql.append("AND pa.medicoId = :medicoId ");
        }
        if (periodoInicio != null) {
            jpql.append("AND pa.dataHoraConsultaInicio >= :periodoInicio ");
        }
        if (periodoFim != null) {
            jpql.append("AND pa.dataHoraConsultaFim <= :periodoFim ");
        }
        if (trabalhador != null) {
            jpql.append("AND pa.trabalhador.trabalhadorPK = :trabalhadorPK ");
        }
        jpql.append("ORDER BY pa.dataHoraConsultaInicio");
        TypedQuery<PericiaAgenda> query = em.createQuery(jpql.toString(), PericiaAgenda.class);
        // Parameters are bound under exactly the same null checks as the clauses above; binding a
        // name that is not in the query makes JPA throw IllegalArgumentException, so the two
        // blocks must change together.
        if (medico != null) {
            query.setParameter("medicoId", medico.getCodigo());
        }
        if (periodoInicio != null) {
            query.setParameter("periodoInicio", periodoInicio);
        }
        if (periodoFim != null) {
            query.setParameter("periodoFim", periodoFim);
        }
        if (trabalhador != null) {
            query.setParameter("trabalhadorPK", trabalhador.getTrabalhadorPK());
        }
        return query.getResultList();
    }

    /**
     * Lists the newer-style appointments that have a PericiaNova, excluding status 1, with the
     * examination, its worker's cargo/divisão/local/ambiente, the doctor and any response fetched
     * in one query. The optional filters work as in getConsultas; pessoa matches by CPF rather
     * than by worker key.
     */
    @Override
    public List<PericiaAgendaNova> getConsultasNova(Medico medico, Date periodoInicio, Date periodoFim, Trabalhador trabalhador, Pessoa pessoa) {
        StringBuilder jpql = new StringBuilder();
        jpql.append("SELECT pa FROM PericiaAgendaNova pa ");
        jpql.append("LEFT JOIN FETCH pa.periciaNova pn ");
        jpql.append("LEFT JOIN FETCH pn.trabalhador t ");
        jpql.append("LEFT JOIN FETCH pn.ambienteTrabalho atp ");
        jpql.append("LEFT JOIN FETCH t.cargoAtual c ");
        jpql.append("LEFT JOIN FETCH t.divisao d ");
        jpql.append("LEFT JOIN FETCH t.subdivisao s ");
        jpql.append("LEFT JOIN FETCH t.localTrabalho l ");
        jpql.append("LEFT JOIN FETCH t.ambienteTrabalho at ");
        jpql.append("LEFT JOIN FETCH pa.medico ");
        jpql.append("LEFT JOIN FETCH pa.periciaResposta pr ");
        jpql.append("WHERE pa.periciaNova <> null ");
        jpql.append("AND pa.status <> 1 ");

        if (medico != null) {
            jpql.append("AND pa.medico = :medico ");
        }
        if (periodoInicio != null) {
            jpql.append("AND pa.dataConsulta >= :periodoInicio ");
        }
        if (periodoFim != null) {
            jpql.append("AND pa.dataConsulta <= :periodoFim ");
        }
        if (trabalhador != null) {
            jpql.append("AND pn.trabalhador.trabalhadorPK = :trabalhadorPK ");
        }
        if (pessoa != null) {
            jpql.append("AND pn.cpfPessoa = :cpfPessoa ");
        }
        jpql.append("ORDER BY pa.dataConsulta");
        TypedQuery<PericiaAgendaNova> query = em.createQuery(jpql.toString(), PericiaAgendaNova.class);
        if (medico != null) {
            query.setParameter("medico", medico);
        }
        if (periodoInicio != null) {
            query.setParameter("periodoInicio", periodoInicio);
        }
        if (periodoFim != null) {
            query.setParameter("periodoFim", periodoFim);
        }
        if (trabalhador != null) {
            query.setParameter("trabalhadorPK", trabalhador.getTrabalhadorPK());
        }
        if (pessoa != null) {
            query.setParameter("cpfPessoa", pessoa.getCpf());
        }
        return query.getResultList();
    }

    /**
     * NOT_SUPPORTED runs the lookup outside any transaction; results are capped at 10 by the
     * autocomplete service call.
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    @Override
    public List<Cid> getCidByNome(String valor) {
        return autoCompleteService.getForAutocomplete(Cid.class, valor, true, 10);
    }

    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    @Override
    public List<Exame> getExameByNome(String valor) {
        return autoCompleteService.getForAutocomplete(Exame.class, valor);
    }

    /**
     * An id of 0 marks a new appointment: it receives a generated id and the current time as
     * registration date before persist. Any other id is merged as an existing row.
     */
    @Override
    public PericiaAgenda salvarConsulta(PericiaAgenda consulta) {
        if (consulta.getId() == 0) {
            consulta.setId(genid.getNext("GEN_PERICIA_RESPOSTA").intValue());
            consulta.setDataHoraCadastro(new Date());
            em.persist(consulta);
        } else {
            em.merge(consulta);
        }
        return consulta;
    }

    /**
     * Saves a finished examination response: the response row, one PericiaCidPerito per CID, one
     * PericiaFormResposta per form answer, and the exam list, then merges the examination itself.
     * getRespostas() must not be null, because it is iterated without a check, while a null CID
     * list is skipped.
     */
    @Override
    public PericiaResposta salvarConsulta(PericiaResposta consulta, PericiaNova pericia, List<PericiaExame> periciaExames) {
        consulta.setId(genid.getNext("GEN_PERICIA_RESPOSTA").intValue());
        em.persist(consulta);
        // Flushing writes the response row before the CID and answer rows that carry its id are
        // persisted.
        em.flush();

        if (consulta.getCids() != null) {
            for (Cid cid : consulta.getCids()) {
                PericiaCidPerito periciaCidPerito = new PericiaCidPerito();
                periciaCidPerito.setPericiarespostaCodigo(consulta.getId());
                periciaCidPerito.setCidCodigo(cid.getCodigo());
                em.persist(periciaCidPerito);
            }
        }
        for (PericiaFormResposta resposta : consulta.getRespostas()) {
            resposta.setId(genid.getNext("GEN_PERICIA_FORM_RESPOSTA").intValue());
            resposta.setPericiaRespostaId(consulta.getId());
            // Copies the question's id into the plain id column, so each answer must have its
            // PericiaFormPergunta set.
            resposta.setPericiaPerguntaId(resposta.getPericiaFormPergunta().getId());
            em.persist(resposta);
        }
        for (PericiaExame periciaExame : periciaExames) {
            // No id is assigned to these exam rows here; they only receive the examination id.
            periciaExame.setPericiaNovaId(pericia.getId());
            em.persist(periciaExame);
        }

        em.merge(pericia);

        return consulta;
    }

    /**
     * Saves a response for the SIMA path: the response with its CIDs and answers, one PericiaSima
     * per chosen form, one PericiaSimaExame per PericiaSima, and one pending PericiaExame per
     * requested exam. Exams are linked to the examination by the periciaNova id passed in.
     */
    @Override
    public PericiaResposta salvarConsultaAndSima(Integer periciaNova, PericiaResposta consulta, List<PericiaForm> forms, List<Exame> exames) {
        consulta.setId(genid.getNext("GEN_PERICIA_RESPOSTA").intValue());
        em.persist(consulta);
        em.flush();

        if (consulta.getCids() != null) {
            for (Cid cid : consulta.getCids()) {
                PericiaCidPerito periciaCidPerito = new PericiaCidPerito();
                periciaCidPerito.setPericiarespostaCodigo(consulta.getId());
                periciaCidPerito.setCidCodigo(cid.getCodigo());
                em.persist(periciaCidPerito);
            }
        }
        for (PericiaFormResposta resposta : consulta.getRespostas()) {
            resposta.setId(genid.getNext("GEN_PERICIA_FORM_RESPOSTA").intValue());
            resposta.setPericiaRespostaId(consulta.getId());
            resposta.setPericiaPerguntaId(resposta.getPericiaFormPergunta().getId());
            em.persist(resposta);
        }

        // Collects the SIMA rows so the next loop can create their exam links once each has its
        // generated id.
        List<PericiaSima> simas = new ArrayList<>();
        PericiaSima periciaSima = new PericiaSima();
        for (PericiaForm form : forms) {
            periciaSima = new PericiaSima();
            periciaSima.setId(genid.getNext("GEN_PERICIA_SIMA").intValue());
            periciaSima.setPericiaFormId(form.getId());
            periciaSima.setPericiaRespostaId(consulta.getId());
            em.persist(periciaSima);
            simas.add(periciaSima);
        }

        PericiaSimaExame periciaSimaExame = new PericiaSimaExame();
        for (PericiaSima sima : simas) {
            // Each form's record gets its own exam link. Each exam row is linked to the last of
            // them, and carries no link when no form was chosen.
            periciaSimaExame = new PericiaSimaExame();
            periciaSimaExame.setId(genid.getNext("GEN_PERICIA_SIMA_EXAME").intValue());
            periciaSimaExame.setPericiaSimaId(Long.valueOf(sima.getId().intValue()));
            em.persist(periciaSimaExame);
        }
        
        // Each exam starts with situation "Pendente"; the examination id comes from the
        // periciaNova argument, not from the response.
        for (Exame exame : exames) {
            PericiaExame periciaExame = new PericiaExame();
            periciaExame.setId(genid.getNext("GEN_PERICIA_EXAME").intValue());
            periciaExame.setPericiaNovaId(periciaNova);
            periciaExame.setExameId(exame.getId());
            periciaExame.setSituacaoExame("Pendente");
            periciaExame.setPericiaSimaExameId(periciaSimaExame.getId() == null ? null : Long.valueOf(periciaSimaExame.getId()));
            em.persist(periciaExame);
        }
        return consulta;
    }

    /**
     * Saves a response that also puts the worker on leave. After the response it writes, in order:
     * perito CIDs, a MovimentoSefip, one CidMovimentoSefip per CID typed MEDICO, the form answers,
     * a merge of the examination, and finally the PericiaAfastamentoNovo that ties the movement to
     * the response. Both getCids() and getRespostas() must be non-null, since neither is checked.
     */
    @Override
    public PericiaResposta salvarConsultaAndAfastar(PericiaResposta consulta, PericiaNova pericia, PericiaAfastamentoNovo periciaAfastamentoNovo, MovimentoSefip movimentoSefip) {
        consulta.setId(genid.getNext("GEN_PERICIA_RESPOSTA").intValue());
        em.persist(consulta);
        em.flush();

        for (Cid cid : consulta.getCids()) {
            PericiaCidPerito periciaCidPerito = new PericiaCidPerito();
            periciaCidPerito.setPericiarespostaCodigo(consulta.getId());
            periciaCidPerito.setCidCodigo(cid.getCodigo());
            em.persist(periciaCidPerito);
        }
        // The movement must get its id and be persisted before the CID links below refer to it.
        movimentoSefip.setId(genid.getNext("GEN_MOVTOSEFIP").intValue());
        em.persist(movimentoSefip);

        for (Cid cid : consulta.getCids()) {
            CidMovimentoSefip cidMovimentoSefip = new CidMovimentoSefip();
            cidMovimentoSefip.setId(genid.getNext("GEN_CID_MOVTOSEFIP").intValue());
            cidMovimentoSefip.setCid(cid);
            cidMovimentoSefip.setMovimentoSefip(movimentoSefip);
            cidMovimentoSefip.setTipoCid(TipoCidEnum.MEDICO);
            em.persist(cidMovimentoSefip);
        }

        for (PericiaFormResposta resposta : consulta.getRespostas()) {
            resposta.setId(genid.getNext("GEN_PERICIA_FORM_RESPOSTA").intValue());
            resposta.setPericiaRespostaId(consulta.getId());
            resposta.setPericiaPerguntaId(resposta.getPericiaFormPergunta().getId());
            em.persist(resposta);
        }
        em.merge(pericia);
        // The leave record is built last because it needs both the movement id and the response id
        // generated above.
        periciaAfastamentoNovo.setIdPericiaAfastamento(genid.getNext("GEN_PERICIA_AFASTAMENTO").intValue());

        periciaAfastamentoNovo.setAfastamentoId(movimentoSefip);
        // codigoAfastamentoId is filled from the movement's own id.
        periciaAfastamentoNovo.setCodigoAfastamentoId(Long.valueOf(movimentoSefip.getId()));
        periciaAfastamentoNovo.setPericiaResposta(consulta);
        periciaAfastamentoNovo.setPericiaRespostaId(consulta.getId().longValue());
        em.persist(periciaAfastamentoNovo);

        return consulta;
    }

    /**
     * Deletes an appointment by id. The flush is inside the try so that a constraint error from
     * rows still pointing at the appointment shows up here as PersistenceException instead of at
     * commit; it is rethrown as BusinessExceptionRollbackEJB with a message for the user.
     */
    @Override
    public void removerConsulta(PericiaAgenda consulta) throws BusinessException {
        try {
            PericiaAgenda agenda = em.find(PericiaAgenda.class, consulta.getId());
            em.remove(agenda);
            em.flush();
        } catch (PersistenceException e) {
            throw new BusinessExceptionRollbackEJB("Não foi possível excluir a consulta, verifique se está relacionada com alguma perícia");

        }
    }

    /**
     * Toggles attendance: an appointment whose status description is "Agendado" gets the status
     * row with id 3, and any other status gets id 2. Each row is loaded with getSingleResult, so a
     * missing status row throws NoResultException. The merge and flush write the change
     * immediately.
     */
    @Override
    public PericiaAgendaNova alterarStatus(PericiaAgendaNova consulta) {
        if (consulta.getStatus().getDescricao().equals("Agendado")) {
            String jpql = "select s from PericiaStatus s where s.id = 3";
            TypedQuery<PericiaStatus> query = em.createQuery(jpql, PericiaStatus.class);
            PericiaStatus statusNaoCompareceu = query.getSingleResult();
            consulta.setStatus(statusNaoCompareceu);
        } else {
            String jpql = "select s from PericiaStatus s where s.id = 2";
            TypedQuery<PericiaStatus> query = em.createQuery(jpql, PericiaStatus.class);
            PericiaStatus statusCompareceu = query.getSingleResult();
            consulta.setStatus(statusCompareceu);
        }
        em.merge(consulta);
        em.flush();
        return consulta;
    }

    /**
     * Only an appointment still described as "Agendado" moves to status id 6; any other status is
     * left as it is, but the appointment is still merged and flushed.
     */
    @Override
    public PericiaAgendaNova alterarStatusPosFinalizacao(PericiaAgendaNova consulta) {
        if (consulta.getStatus().getDescricao().equals("Agendado")) {
            String jpql = "select s from PericiaStatus s where s.id = 6";
            TypedQuery<PericiaStatus> query = em.createQuery(jpql, PericiaStatus.class);
            PericiaStatus statusFinalizado = query.getSingleResult();
            consulta.setStatus(statusFinalizado);
        }
        em.merge(consulta);
        em.flush();
        return consulta;
    }

    /**
     * Same pattern as alterarStatusPosFinalizacao, using status id 5 for an appointment that is
     * still "Agendado".
     */
    @Override
    public PericiaAgendaNova alterarStatusSima(PericiaAgendaNova consulta) {
        if (consulta.getStatus().getDescricao().equals("Agendado")) {
            String jpql = "select s from PericiaStatus s where s.id = 5";
            TypedQuery<PericiaStatus> query = em.createQuery(jpql, PericiaStatus.class);
            PericiaStatus statusAguardandoExamesComplementares = query.getSingleResult();
            consulta.setStatus(statusAguardandoExamesComplementares);
        }
        em.merge(consulta);
        em.flush();
        return consulta;
    }

    /**
     * The situation arrives as text and is parsed to Long, so a non-numeric value throws
     * NumberFormatException. An unknown id throws NoResultException from getSingleResult.
     */
    @Override
    public PericiaSituacaoTrabalhador getSituacao(String situacao) {
        Long sit = Long.valueOf(situacao);

        String jpql = "select s from PericiaSituacaoTrabalhador s where s.id = :sit";
        TypedQuery<PericiaSituacaoTrabalhador> query = em.createQuery(jpql, PericiaSituacaoTrabalhador.class);
        query.setParameter("sit", sit);
        return query.getSingleResult();
    }

    /**
     * Returns every worker situation whose tipoExame equals the given enum value.
     */
    @Override
    public List<PericiaSituacaoTrabalhador> getSituacoes(TipoExameEnum tipoExameEnum) {
        String jpql = "select s from PericiaSituacaoTrabalhador s where s.tipoExame = :tipoExame";
        TypedQuery<PericiaSituacaoTrabalhador> query = em.createQuery(jpql, PericiaSituacaoTrabalhador.class).setParameter("tipoExame", tipoExameEnum);
        return query.getResultList();
    }

    /**
     * Returns all forms flagged sima = 'S', the forms offered by salvarConsultaAndSima.
     */
    @Override
    public List<PericiaForm> getPericiaFormSima() {
        String jpql = "select p from PericiaForm p where p.sima = 'S' ";
        TypedQuery<PericiaForm> query = em.createQuery(jpql, PericiaForm.class);
        return query.getResultList();
    }

    /**
     * Lists forms, optionally limited to a doctor's own forms plus those with no doctor, and
     * optionally by name. The name filter is case-insensitive: "dor" becomes the pattern "%DOR%"
     * and is compared against UPPER(p.nome).
     */
    @Override
    public List<PericiaFormulario> getFormularios(Integer medicoId, String nome) {
        // "true = true" plays the same role as "1=1" in getConsultas, so either optional clause
        // can start with "and".
        String jpql = "select p from PericiaFormulario p left join fetch p.medico where true = true "
                + (medicoId != null ? "and (p.medicoId = :medicoId OR p.medicoId IS NULL) " : " ")
                + (StringUtils.isNotEmpty(nome) ? "and UPPER(p.nome) like :nome " : " ")
                + "order by p. nome";
        TypedQuery<PericiaFormulario> query = em.createQuery(jpql, PericiaFormulario.class);
        if (medicoId != null) {
            query.setParameter("medicoId", medicoId);
        }
        if (StringUtils.isNotEmpty(nome)) {
            nome = "%" + nome + "%";
            query.setParameter("nome", nome.toUpperCase());
        }
        return query.getResultList();
    }

    /**
     * A super user sees every form; anyone else sees the forms of medicoId plus those without a
     * doctor, and only then is the parameter bound.
     */
    @Override
    public List<PericiaFormulario> getFormularios(Integer medicoId, boolean isSuperUser) {
        String jpql = "select p from PericiaFormulario p "
                + (isSuperUser ? " " : "where (p.medicoId = :medicoId or p.medicoId is null) ")
                + "order by p.nome ";
        TypedQuery<PericiaFormulario> query = em.createQuery(jpql, PericiaFormulario.class);

        if (!isSuperUser) {
            query.setParameter("medicoId", medicoId);
        }
        return query.getResultList();
    }

    /**
     * Loads one form with its questions ordered by sequence and its doctor. The inner fetch join
     * on the questions means a form without any question is reported as not found. The join yields
     * one row per question, all the same entity, so the first element is returned.
     */
    @Override
    public PericiaFormulario getFormulario(int id) throws BusinessException {
        TypedQuery<PericiaFormulario> query = em.createQuery("SELECT fo FROM PericiaFormulario fo "
                + "JOIN FETCH fo.periciaFormularioPerguntas pe "
                + "LEFT JOIN FETCH fo.medico "
                + "WHERE fo.id = :id "
                + "ORDER BY pe.sequencia", PericiaFormulario.class);
        query.setParameter("id", id);
        try {
            List<PericiaFormulario> resultList = query.getResultList();
            if (resultList.isEmpty()) {
                // Thrown only to reach the catch below, which turns both cases into the same
                // BusinessException.
                throw new NoResultException();
            }
            return resultList.get(0);
        } catch (NoResultException nre) {
            throw new BusinessException("Formulário não encontrado.");
        }
    }

    /**
     * New forms (id 0) get a generated id; in both branches the question and option ids are filled
     * in before persist or merge, so a whole new tree of questions can be saved in one call.
     */
    @Override
    public void salvarFormulario(PericiaFormulario formulario) {
        if (formulario.getId() == 0) {
            formulario.setId(genid.getNext("GEN_PERICIA_FORM").intValue());
            genPerguntasIds(formulario.getPericiaFormularioPerguntas());
            em.persist(formulario);
        } else {
            genPerguntasIds(formulario.getPericiaFormularioPerguntas());
            em.merge(formulario);
        }
    }

    /**
     * Deletes the form found by id.
     */
    @Override
    public void excluirFormulario(int id) {
        em.remove(em.find(PericiaFormulario.class, id));
    }

    /**
     * Gives each new question (id 0) a generated id and ids for all its options. For an existing
     * question whose option type is NENHUM, any options are replaced by an empty list instead of
     * getting ids; otherwise only its new options receive ids. Returns the same list it was given.
     */
    private List<PericiaFormularioPergunta> genPerguntasIds(List<PericiaFormularioPergunta> perguntas) {
        for (PericiaFormularioPergunta pergunta : perguntas) {
            if (pergunta.getId() == 0) {
                pergunta.setId(genid.getNext("GEN_PERICIA_FORM_PERGUNTA").intValue());
                genPerguntasOpcoesIds(pergunta.getPericiaFormularioPerguntaOpcoes());
            } else {
                if (pergunta.getTipoOpcao() == PericiaFormularioTipoOpcao.NENHUM && !pergunta.getPericiaFormularioPerguntaOpcoes().isEmpty()) {
                    pergunta.setPericiaFormularioPerguntaOpcoes(new ArrayList<>());
                } else {
                    genPerguntasOpcoesIds(pergunta.getPericiaFormularioPerguntaOpcoes());
                }
            }
        }
        return perguntas;
    }

    /**
     * Only options with id 0 get a new id; options that already have one are left unchanged.
     */
    private List<PericiaFormularioPerguntaOpcao> genPerguntasOpcoesIds(List<PericiaFormularioPerguntaOpcao> opcoes) {
        for (PericiaFormularioPerguntaOpcao opcao : opcoes) {
            if (opcao.getId() == 0) {
                opcao.setId(genid.getNext("GEN_PERICIA_FORM_PERGUNTA_OPCAO").intValue());
            }
        }
        return opcoes;
    }

    /**
     * Counts the examinations that use the form and returns true when the count is 0, so a form
     * becomes read-only once any examination refers to it.
     */
    @Override
    public boolean isFormularioEditavel(int formularioId) {
        TypedQuery<Boolean> query = em.createQuery("SELECT CASE WHEN COUNT(pe.id) > 0 THEN false ELSE true END FROM PericiaFormulario fo JOIN fo.pericias pe WHERE pe.formulario.id = :formularioId", Boolean.class);
        query.setParameter("formularioId", formularioId);
        return query.getSingleResult();
    }

    /**
     * Like getMedicosPeritos but without the perito flag: any doctor whose name contains the text,
     * at most 10, by name.
     */
    @Override
    public List<Medico> getMedicos(String nome) {
        TypedQuery<Medico> query = em.createQuery("SELECT m FROM Medico m WHERE m.nome LIKE '%' || :param || '%' ORDER BY m.nome", Medico.class);
        query.setMaxResults(10);
        query.setParameter("param", nome);
        return query.getResultList();
    }

    @Override
    public List<Cid> getCids() {
        TypedQuery<Cid> query = em.createQuery("SELECT c FROM Cid c", Cid.class);
        return query.getResultList();
    }

    /**
     * Matches the text anywhere in either the CID code or the name, ignoring case, and returns at
     * most 10.
     */
    @Override
    public List<Cid> getCids(String value) {
        TypedQuery<Cid> query = em.createQuery("SELECT c FROM Cid c WHERE UPPER(c.codigo) LIKE UPPER('%' || :value || '%') OR UPPER(c.nome) LIKE UPPER('%' || :value || '%')", Cid.class);
        query.setParameter("value", value);
        query.setMaxResults(10);
        return query.getResultList();
    }

    @Override
    public List<Exame> getExames() {
        TypedQuery<Exame> query = em.createQuery("SELECT e FROM Exame e", Exame.class);
        return query.getResultList();
    }

    /**
     * Same search as getCids(String), applied to exam code and name.
     */
    @Override
    public List<Exame> getExames(String value) {
        TypedQuery<Exame> query = em.createQuery("SELECT e FROM Exame e WHERE UPPER(e.codigo) LIKE UPPER('%' || :value || '%') OR UPPER(e.nome) LIKE UPPER('%' || :value || '%')", Exame.class);
        query.setParameter("value", value);
        query.setMaxResults(10);
        return query.getResultList();
    }

    /**
     * coalesce makes a null entidadeId match every entity, so only the name filter applies;
     * results are capped at 10.
     */
    @Override
    public List<CodigoAfastamento> getAfastramentosTipos(String entidadeId, String nome) {
        TypedQuery<CodigoAfastamento> query = em.createQuery("SELECT r FROM CodigoAfastamento r WHERE r.nome LIKE '%' || :nome || '%' AND  r.sefipReduzidoPK.entidade = coalesce(:entidadeId, r.sefipReduzidoPK.entidade)", CodigoAfastamento.class);
        query.setParameter("entidadeId", entidadeId);
        query.setParameter("nome", nome);
        query.setMaxResults(10);
        return query.getResultList();
    }

    /**
     * Returns at most 10 absence codes of the given entity.
     */
    @Override
    public List<CodigoAfastamento> getAfastamentosTipos(String entidadeId) {
        TypedQuery<CodigoAfastamento> query = em.createQuery("SELECT r FROM CodigoAfastamento r WHERE r.sefipReduzidoPK.entidade = :entidadeId", CodigoAfastamento.class);
        query.setParameter("entidadeId", entidadeId);
        query.setMaxResults(10);
        return query.getResultList();
    }

    @Override
    public List<CodigoAfastamento> getAfastamentosTipos() {
        TypedQuery<CodigoAfastamento> query = em.createQuery("SELECT r FROM CodigoAfastamento r ", CodigoAfastamento.class);
        return query.getResultList();
    }

    /**
     * Native query for the name of the movement code in the group with the highest
     * CODMOVSEFIP_GRUPO code, limited to TIPO 'S'. getSingleResult throws when no row or more than
     * one row matches.
     */
    @Override
    public String getSefipSaida(String sefipSaida) {
        Query query = em.createNativeQuery("SELECT S.NOME FROM CODMOVSEFIP S LEFT JOIN CODSEFIP_RAIS R ON R.SEFIP = S.CODIGO WHERE S.CODIGO = :sefipSaida AND S.ID_GRUPO_CODMOVSEFIP = (SELECT MAX(G.CODIGO) FROM CODMOVSEFIP_GRUPO G) AND S.TIPO = 'S'");
        query.setParameter("sefipSaida", sefipSaida);
        return (String) query.getSingleResult();

    }

    /**
     * Same lookup as getSefipSaida, limited to TIPO 'R'.
     */
    @Override
    public String getSefipEntrada(String sefipEntrada) {
        Query query = em.createNativeQuery("SELECT S.NOME FROM CODMOVSEFIP S LEFT JOIN CODSEFIP_RAIS R ON R.SEFIP = S.CODIGO WHERE S.CODIGO = :sefipEntrada AND S.ID_GRUPO_CODMOVSEFIP = (SELECT MAX(G.CODIGO) FROM CODMOVSEFIP_GRUPO G) AND S.TIPO = 'R'");
        query.setParameter("sefipEntrada", sefipEntrada);
        return (String) query.getSingleResult();
    }

    /**
     * Questions of one form ordered by sequence, the order in which answers are shown and printed.
     */
    @Override
    public List<PericiaFormPergunta> getPergunta(int formularioId) {
        TypedQuery<PericiaFormPergunta> query = em.createQuery("SELECT p FROM PericiaFormPergunta p WHERE p.periciaForm.id = :formularioId ORDER BY p.sequencia", PericiaFormPergunta.class);
        query.setParameter("formularioId", formularioId);
        return query.getResultList();
    }

    /**
     * Filters on the periciaFormPerguntaId column, so the argument is compared with a question id.
     */
    @Override
    public List<PericiaFormPerguntaOpcao> getPerguntaOpcoes(int formularioId) {
        TypedQuery<PericiaFormPerguntaOpcao> query = em.createQuery("SELECT p FROM PericiaFormPerguntaOpcao p where p.periciaFormPerguntaId = :formularioId", PericiaFormPerguntaOpcao.class);
        query.setParameter("formularioId", formularioId);
        return query.getResultList();

    }

    /**
     * Only the questions of the form whose option type is UNICA_ESCOLHA.
     */
    @Override
    public List<PericiaFormPergunta> getPerguntaEscolhaUnica(int formularioId) {
        String jpql = "select p from PericiaFormPergunta p where p.periciaForm.id = :formularioId and p.tipoOpcao = :opcao";
        TypedQuery<PericiaFormPergunta> query = em.createQuery(jpql, PericiaFormPergunta.class);
        query.setParameter("formularioId", formularioId);
        query.setParameter("opcao", PericiaFormularioTipoOpcao.UNICA_ESCOLHA);
        return query.getResultList();
    }

    /**
     * Answers given to one question, each with its question fetched.
     */
    @Override
    public List<PericiaFormResposta> getResposta(int periciaFormPergunta) {
        TypedQuery<PericiaFormResposta> query = em.createQuery("SELECT re FROM PericiaFormResposta re JOIN FETCH re.periciaFormPergunta WHERE re.periciaFormPergunta.id = :periciaFormPergunta", PericiaFormResposta.class);
        query.setParameter("periciaFormPergunta", periciaFormPergunta);
        return query.getResultList();
    }

    @Override
    public List<PericiaFormularioPergunta> getPerguntas(int formularioId) {
        TypedQuery<PericiaFormularioPergunta> query = em.createQuery("SELECT p FROM PericiaFormularioPergunta p WHERE p.periciaFormulario.id = :formularioId ORDER BY p.sequencia", PericiaFormularioPergunta.class);
        query.setParameter("formularioId", formularioId);
        return query.getResultList();
    }

    /**
     * Answers of one Pericia, with the question fetched so callers can read its text and option
     * type.
     */
    @Override
    public List<PericiaFormularioResposta> getRespostas(int periciaId) {
        TypedQuery<PericiaFormularioResposta> query = em.createQuery("SELECT re FROM PericiaFormularioResposta re JOIN FETCH re.periciaFormularioPergunta WHERE re.pericia.id = :periciaId", PericiaFormularioResposta.class);
        query.setParameter("periciaId", periciaId);
        return query.getResultList();
    }

    /**
     * DISTINCT removes the duplicate rows the fetch joins can produce; answers come back in
     * question sequence.
     */
    @Override
    public List<PericiaFormResposta> getRespostasByPericiaResposta(int periciaRespostaId) {
        TypedQuery<PericiaFormResposta> query = em.createQuery("SELECT DISTINCT re FROM PericiaFormResposta re "
                + "JOIN FETCH re.periciaResposta pr "
                + "JOIN FETCH re.periciaFormPergunta p "
                + "WHERE pr.id = :periciaRespostaId "
                + "ORDER BY p.sequencia ", PericiaFormResposta.class);
        query.setParameter("periciaRespostaId", periciaRespostaId);
        return query.getResultList();
    }

    /**
     * Ids for new answers are filled in first so they cascade with either a persist or a merge. A
     * new examination (id 0) gets an id and the current time. The afastamento service is called
     * only for a new one that has start and end dates, an examiner's leave code, an examiner's
     * CID, and a type whose isAfastamento() is true; updates are only merged.
     */
    @Override
    public void salvarPericia(Pericia pericia) throws BusinessException {
        pericia.setPericiaRespostas(genPericiaFormularioRespotaId(pericia.getPericiaRespostas()));
        if (pericia.getId() == 0) {
            pericia.setId(genid.getNext("GEN_PERICIA").intValue());
            pericia.setDataHora(new Date());
            em.persist(pericia);
            if (pericia.getDataInicio() != null && pericia.getDataTermino() != null && pericia.getAfastamentoPerito() != null && pericia.getCidPerito() != null && pericia.getTipo().isAfastamento()) {
                cadastroAfastamentoService.afastarTrabalhador(pericia);
            }
        } else {
            em.merge(pericia);
        }
    }

    /**
     * Only answers with id 0 receive one, so calling this again on the same list adds no new ids.
     */
    private List<PericiaFormularioResposta> genPericiaFormularioRespotaId(List<PericiaFormularioResposta> respostas) {
        for (PericiaFormularioResposta resposta : respostas) {
            if (resposta.getId() == 0) {
                resposta.setId(genid.getNext("GEN_PERICIA_FORM_RESPOSTA").intValue());
            }
        }
        return respostas;
    }

    /**
     * Optional filters built as in getConsultas. Dates are compared with the examination's
     * dataHora, and at most 50 examinations are returned in date order.
     */
    @Override
    public List<Pericia> getPericias(Integer peritoId, Date periodoInicio, Date periodoFim, TrabalhadorPK trabalhadorPK) {
        StringBuilder jpql = new StringBuilder();
        jpql.append("SELECT pe FROM Pericia pe JOIN FETCH pe.trabalhador tr ");
        jpql.append("WHERE 1=1 ");

        if (peritoId != null) {
            jpql.append("AND pe.perito.id = :peritoId ");
        }

        if (periodoInicio != null) {
            jpql.append("AND pe.dataHora >= :periodoInicio ");
        }

        if (periodoFim != null) {
            jpql.append("AND pe.dataHora <= :periodoFim ");
        }

        if (trabalhadorPK != null) {
            jpql.append("AND tr.trabalhadorPK = :trabalhadorPK ");
        }

        jpql.append("ORDER BY pe.dataHora");

        TypedQuery<Pericia> query = em.createQuery(jpql.toString(), Pericia.class);

        if (peritoId != null) {
            query.setParameter("peritoId", peritoId);
        }

        if (periodoInicio != null) {
            query.setParameter("periodoInicio", periodoInicio);
        }

        if (periodoFim != null) {
            query.setParameter("periodoFim", periodoFim);
        }

        if (trabalhadorPK != null) {
            query.setParameter("trabalhadorPK", trabalhadorPK);
        }

        query.setMaxResults(50);

        return query.getResultList();
    }

    /**
     * Several fetch joins are inner joins (medical leave code, medical CID, doctor, examiner,
     * form), so an examination missing any of them is reported as "Perícia não encontrada." just
     * like an unknown id.
     */
    @Override
    public Pericia getPericia(Integer periciaId) throws BusinessException {
        TypedQuery<Pericia> query = em.createQuery("SELECT pe FROM Pericia pe "
                + "JOIN FETCH pe.trabalhador tr "
                + "LEFT JOIN FETCH tr.cargoAtual ca "
                + "JOIN FETCH pe.afastamentoMedico am "
                + "LEFT JOIN FETCH pe.afastamentoPerito ap "
                + "JOIN FETCH pe.cidMedico cm "
                + "LEFT JOIN FETCH pe.cidPerito cp "
                + "JOIN FETCH pe.medico me "
                + "JOIN FETCH pe.perito pr "
                + "JOIN FETCH pe.formulario fo "
                + "WHERE pe.id = :periciaId", Pericia.class
        );
        query.setParameter("periciaId", periciaId);
        try {
            return query.getSingleResult();
        } catch (NoResultException nre) {
            throw new BusinessException("Perícia não encontrada.");
        }
    }

    /**
     * Builds the appointment receipt report with the appointment as CONSULTA and the worker's
     * entity, looked up by the entity code in the worker key, as EMPRESA.
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    @Override
    public OutputStream getComprovanteAgendamento(PericiaAgenda consulta) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("CONSULTA", consulta);
        String entidadeCodigoDoTrabalhador = consulta.getTrabalhador().getTrabalhadorPK().getEntidade();
        EntidadeMinVo entidadeDoTrabalhador = entidadeService.getEntidadeMinByCodigo(entidadeCodigoDoTrabalhador);
        params.put("EMPRESA", entidadeDoTrabalhador);

        return jasperReportService.getRelatorio("ComprovanteAgendamento.jrxml", params);
    }

    /**
     * Before printing, fills in a numbered question heading for every answer whose heading is
     * blank, for example "3 - " plus the question text for the third answer. Multiple-choice
     * answers are replaced by their option descriptions joined with "; ". A numeric single-choice
     * answer is replaced by that option's description. Answers that already have a heading are
     * left untouched.
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    @Override
    public OutputStream getGuiaPericiaMedica(Pericia pericia) throws Exception {
        for (int i = 0; i < pericia.getPericiaRespostas().size(); i++) {
            PericiaFormularioResposta r = pericia.getPericiaRespostas().get(i);
            if (!StringUtils.isNotBlank(r.getPerguntaEnunciado())) {
                r.setPerguntaEnunciado((i + 1) + " - " + r.getPericiaFormularioPergunta().getEnunciado());
                if (PericiaFormularioTipoOpcao.MULTIPLA_ESCOLHA.equals(r.getPericiaFormularioPergunta().getTipoOpcao())) {
                    int[] perguntasOpcoes = r.getMulpiplaResposta();
                    StringBuilder sb = new StringBuilder();
                    // Option ids that no longer exist are skipped instead of printed.
                    for (int j = 0; j < perguntasOpcoes.length; j++) {
                        PericiaFormularioPerguntaOpcao opcao = em.find(PericiaFormularioPerguntaOpcao.class, perguntasOpcoes[j]);
                        if (opcao != null) {
                            sb.append("; ").append(opcao.getDescricao());
                        }
                    }
                    // The leading "; " is cut after the final period is added: options "A" and "B"
                    // give "; A; B." and then "A; B.". With no options found only "." remains, and
                    // the cut leaves an empty string.
                    sb.append(".");
                    sb.replace(0, 2, "");
                    r.setResposta(sb.toString());
                } else if (PericiaFormularioTipoOpcao.UNICA_ESCOLHA.equals(r.getPericiaFormularioPergunta().getTipoOpcao())) {
                    // A non-numeric answer is printed as it was typed.
                    if (StringUtils.isNumeric(r.getResposta())) {
                        int perguntaCodigoInt = Integer.parseInt(r.getResposta());
                        PericiaFormularioPerguntaOpcao opcao = em.find(PericiaFormularioPerguntaOpcao.class, perguntaCodigoInt);
                        r.setResposta(opcao.getDescricao());
                    }
                }
            }
        }

        Map<String, Object> params = new HashMap<>();
        params.put("PERICIA", pericia);
        String entidadeCodigoDoTrabalhador = pericia.getTrabalhador().getTrabalhadorPK().getEntidade();
        EntidadeMinVo entidadeDoTrabalhador = entidadeService.getEntidadeMinByCodigo(entidadeCodigoDoTrabalhador);
        params.put("EMPRESA", entidadeDoTrabalhador);

        // The answers are passed both inside the PERICIA parameter and as the report's data
        // source.
        return jasperReportService.getRelatorio(CadastroLayoutWebService.TipoLayout.GUIA_PERICIA_MEDICA, params, pericia.getPericiaRespostas());

    }

    /**
     * Finds an appointment by protocol number. Unless the caller is a super user, the
     * appointment's examiner must equal peritoId, otherwise a BusinessException is thrown. An
     * unknown protocol gives "Protocolo não encontrado".
     */
    @Override
    public PericiaAgenda getPericiaAgendamento(Integer protocoloAgendamento, Integer peritoId, Boolean isSuperUser) throws BusinessException {
        try {
            TypedQuery<PericiaAgenda> q = em.createQuery("select a from PericiaAgenda a where a.id = :id", PericiaAgenda.class);
            q.setParameter("id", protocoloAgendamento);
            PericiaAgenda agenda = q.getSingleResult();
            if (!isSuperUser && !agenda.getPeritoId().equals(peritoId)) {
                throw new BusinessException("Este protocolo está cadastrado para outro perito");
            }
            // loads the worker's current position before returning
            agenda.getTrabalhador().getCargoAtual().getCargoPK();
            return agenda;
        } catch (NoResultException e) {
            throw new BusinessException("Protocolo não encontrado");
        }
    }

    /**
     * Returns the response of one new-style appointment, or null when it has none.
     * setMaxResults(1) keeps getSingleResult from failing when more than one response exists.
     */
    @Override
    public PericiaResposta getPericiaResposta(Long id) {
        try {
            TypedQuery<PericiaResposta> query = em.createQuery("SELECT re FROM PericiaResposta re "
                    + "JOIN FETCH re.periciaAgendaNova "
                    + "WHERE re.periciaAgendaNova.id = :id", PericiaResposta.class);

            query.setParameter("id", id);
            query.setMaxResults(1);

            return query.getSingleResult();
        } catch (NoResultException nre) {
            return null;
        }
    }

    /**
     * Builds the examination report from the appointment, its response and the form answers.
     * TRABALHADOR is loaded with its entity, current position, employment link and workplace only
     * when the examination is not onlyPessoa(); otherwise null is passed in that parameter.
     */
    @Override
    public OutputStream getConsultaPericiaMedica(PericiaAgendaNova periciaAgenda, PericiaResposta resposta, List<PericiaFormResposta> formRespostas) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("AGENDA", periciaAgenda);
        params.put("RESPOSTA", resposta);
        Trabalhador trabalhador = null;
        if (!periciaAgenda.getPericiaNova().onlyPessoa()) {
            trabalhador = trabalhadorService.findBy(periciaAgenda.getPericiaNova().getTrabalhador().getTrabalhadorPK(),
                    EntitiesOfTrabalhador.ENTIDADE,
                    EntitiesOfTrabalhador.CARGO_ATUAL,
                    EntitiesOfTrabalhador.VINCULO,
                    EntitiesOfTrabalhador.LOCAL_TRABALHO);
        }
        params.put("TRABALHADOR", trabalhador);

        return jasperReportService.getRelatorio(CadastroLayoutWebService.TipoLayout.GUIA_PERICIA_MEDICA, params, formRespostas);
    }

    /**
     * CIDs recorded by the examiner for one response, matched by the response id.
     */
    @Override
    public List<Cid> getCidPeritoByPericiaResposta(PericiaResposta resposta) {
        try {
            TypedQuery<Cid> query = em.createQuery("SELECT p.cid FROM PericiaCidPerito p WHERE p.periciarespostaCodigo = :periciaRespostaCodigo ", Cid.class);
            query.setParameter("periciaRespostaCodigo", resposta.getId());
            return query.getResultList();
        } catch (NoResultException nre) {
            return null;
        }
    }

    @Override
    public List<PericiaExame> getPericiaExames(PericiaNova pericia) {
        try {
            TypedQuery<PericiaExame> query = em.createQuery("SELECT e FROM PericiaExame e LEFT JOIN FETCH e.documentoDigitalPDF d WHERE e.periciaNova.id = :id ", PericiaExame.class);
            query.setParameter("id", pericia.getId());
            return query.getResultList();
        } catch (NoResultException nre) {
            return null;
        }
    }

    /**
     * Appointments with status id 6, the id alterarStatusPosFinalizacao assigns, whose date falls
     * within the given bounds inclusive, newest first. The CPF matches either the linked worker's
     * personal documents or the examination's own cpfPessoa, so people without a worker record are
     * included. Response, examiner CIDs and CID entities are fetched together.
     */
    @Override
    public List<PericiaAgendaNova> getAgendamentoTrabalhadorByPeriod(String cpf, Date dataInicial, Date dataFinal) {
        try {
            TypedQuery<PericiaAgendaNova> query = em.createQuery("SELECT DISTINCT pa FROM PericiaAgendaNova pa "
                    + "LEFT JOIN FETCH pa.periciaNova pn "
                    + "LEFT JOIN FETCH pa.periciaResposta pr "
                    + "LEFT JOIN FETCH pr.periciaCidPeritoList pc "
                    + "LEFT JOIN FETCH pc.cid c "
                    + "LEFT JOIN pn.trabalhador t "
                    + "WHERE "
                    + "\t(((pn.trabalhador <> null) AND (t.documentosPessoais.cpf = :cpf)) "
                    + "\t\tOR (pn.cpfPessoa = :cpf)) "
                    + "\tAND pa.periciaNova is not null "
                    + "\tAND pa.status.id = 6 "
                    + "\tAND pa.dataConsulta BETWEEN :dataInicial AND :dataFinal "
                    + "ORDER BY pa.dataConsulta desc", PericiaAgendaNova.class);

            query.setParameter("cpf", cpf)
                    .setParameter("dataInicial", dataInicial)
                    .setParameter("dataFinal", dataFinal);

            return query.getResultList();
        } catch (NoResultException nre) {
            return null;
        }
    }

    /**
     * Loads the worker's movements for the given number of days using the query defined on
     * MovimentoSefipVo, then runs one extra query per movement to attach its CIDs.
     */
    @Override
    public List<MovimentoSefipVo> getAfastamentosTrabalhadorByLastDays(TrabalhadorPK trabalhadorPK, Integer days) {
        try {
            List<MovimentoSefipVo> movimentoSefipVoList = em.createQuery(MovimentoSefipVo.SQL_FIND_LAST_DAYS_TO_HISTORY, MovimentoSefipVo.class)
                    .setParameter("trabalhadorPK", trabalhadorPK)
                    .setParameter("dias", days)
                    .getResultList();

            for (MovimentoSefipVo vo : movimentoSefipVoList) {
                try {
                    vo.setCids(em.createQuery("SELECT cm.cid "
                            + " FROM CidMovimentoSefip cm "
                            + "WHERE cm.itemMovimentoSefip = :itemMovimentoSefip ", Cid.class)
                            .setParameter("itemMovimentoSefip", vo.getId()).getResultList());
                } catch (Exception e) {
                    vo.setCids(null);
                }
            }

            return movimentoSefipVoList;
        } catch (NoResultException nre) {
            return null;
        }
    }

    /**
     * Hands out the next GEN_PERICIA_EXAME id ahead of time. Any failure returns 0, the value this
     * class otherwise treats as "not yet saved".
     */
    @Override
    public Integer getIdPericiaExame() {
        try {
            return genid.getNext("GEN_PERICIA_EXAME").intValue();
        } catch (Exception e) {
            return 0;
        }
    }
}
