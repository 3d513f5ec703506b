/*
 * Maintains evaluation questionnaires, with their groups and questions, and the evaluations tied
 * to them, and answers the lookups the registration screens need. On creation, codes come from
 * GenIdService generators, first for the questionnaire and then for each group and each question
 * beneath it, before the graph is persisted. Updates merge the detached graph as given. Several
 * reads run outside a transaction and fetch-join the associations they return. The evaluator and
 * the evaluated worker are each reached through an Avaliacao that references them.
 */
package br.com.zalleto.sipweb.impl;

import br.com.zalleto.sip.business.api.AutoCompleteService;
import br.com.zalleto.sip.business.api.GenIdService;
import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.business.util.exception.EntityNotFoundException;
import br.com.zalleto.sip.business.util.exception.NullEntityException;
import br.com.zalleto.sip.business.util.exception.PrimaryKeyInUseException;
import br.com.zalleto.sip.persistence.entity.Avaliacao;
import br.com.zalleto.sip.persistence.entity.AvaliacaoGrupo;
import br.com.zalleto.sip.persistence.entity.AvaliacaoQuestao;
import br.com.zalleto.sip.persistence.entity.AvaliacaoQuestionario;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sipweb.api.CadastroAvaliacaoService;

import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.apache.commons.lang3.StringUtils;

@Stateless
public class CadastroAvaliacaoServiceImpl implements CadastroAvaliacaoService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @EJB
    private GenIdService genIdService;

    @EJB
    private AutoCompleteService autoCompleteService;

    @Override
    public void saveQuestionario(AvaliacaoQuestionario avaliacaoQuestionario, boolean isCreate) throws BusinessException {
        if (avaliacaoQuestionario != null) {
            if (isCreate) {

                // A code already in the table is refused, yet a free or absent code is still
                // replaced by the next generator value, so a caller cannot choose the code of a
                // new questionnaire.
                if (avaliacaoQuestionario.getCodigo() != null && em.find(AvaliacaoQuestionario.class, avaliacaoQuestionario.getCodigo()) != null) {
                    throw new PrimaryKeyInUseException();
                }

                avaliacaoQuestionario.setCodigo(genIdService.getNext("GEN_AVALIACAOQUESTIONARIO").intValue());
                // Child codes are assigned before persist, so every group and question carries its
                // generated code when the graph is written.
                setGrupoCodigoOnQuestao(avaliacaoQuestionario);
                em.persist(avaliacaoQuestionario);
            } else {
                // The update path has no existence check; JPA merge inserts a questionnaire whose
                // code is not yet stored.
                em.merge(avaliacaoQuestionario);
            }

        } else {
            // A null questionnaire is refused whichever flag is passed.
            throw new NullEntityException();
        }
    }

    /**
     * Walks every group of the questionnaire and, within each group, its questions, drawing one
     * value each from separate group and question generators; a questionnaire with two groups of
     * three questions uses two group codes and six question codes.
     */
    private void setGrupoCodigoOnQuestao(AvaliacaoQuestionario avaliacaoQuestionario) {
        for (AvaliacaoGrupo ag : avaliacaoQuestionario.getAvaliacaoGrupoList()) {
            ag.setCodigo(genIdService.getNext("GEN_AVALIACAOGRUPO").intValue());
            setQuestaoCodigoOnGrupo(ag);
        }
    }

    private void setQuestaoCodigoOnGrupo(AvaliacaoGrupo avaliacaoGrupo) {
        for (AvaliacaoQuestao aq : avaliacaoGrupo.getAvaliacaoQuestaoList()) {
            aq.setCodigo(genIdService.getNext("GEN_AVALIACAOQUESTAO").intValue());
        }
    }

    @Override
    public void deleteQuestionario(int codigo) throws BusinessException {
        if (StringUtils.isNotBlank(String.valueOf(codigo))) {
            // Removal goes through the managed instance found here; an unknown code raises
            // EntityNotFoundException instead of silently doing nothing.
            AvaliacaoQuestionario avaliacaoQuestionario = em.find(AvaliacaoQuestionario.class, codigo);
            if (avaliacaoQuestionario != null) {

                em.remove(avaliacaoQuestionario);
            } else {
                throw new EntityNotFoundException();
            }
        } else {
            throw new NullPointerException();
        }
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
    public List<AvaliacaoGrupo> getGrupoByQuestionario(int questionarioID) {
        // The parent questionnaire is fetched together with each group, so its fields are loaded
        // in the same query.
        TypedQuery<AvaliacaoGrupo> query = em.createQuery(
                "SELECT g FROM AvaliacaoGrupo g "
                + "LEFT JOIN FETCH g.avaliacaoQuestionario "
                + "WHERE g.avaliacaoQuestionario.codigo = :questionarioID", AvaliacaoGrupo.class);
        query.setParameter("questionarioID", questionarioID);
        return query.getResultList();
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
    public AvaliacaoQuestionario getQuestionarioFetched(int codigo) {
        // The inner fetch join yields no row for a questionnaire without groups, so such a
        // questionnaire also comes back as null.
        TypedQuery<AvaliacaoQuestionario> q = em.createQuery("SELECT q FROM AvaliacaoQuestionario q JOIN "
                + "FETCH q.avaliacaoGrupoList "
                + "WHERE q.codigo = :codigo", AvaliacaoQuestionario.class);
        
        q.setParameter("codigo", codigo);
        try {
            AvaliacaoQuestionario questionario = q.getSingleResult();
            
            // The group list is then replaced by a second query for the same code, the one
            // getGrupoByQuestionario runs, with each group's questionnaire fetched.
            TypedQuery<AvaliacaoGrupo> queryGrupos = em.createQuery(
                "SELECT g FROM AvaliacaoGrupo g "
                + "LEFT JOIN FETCH g.avaliacaoQuestionario "
                + "WHERE g.avaliacaoQuestionario.codigo = :questionarioID", AvaliacaoGrupo.class);
            queryGrupos.setParameter("questionarioID", codigo);
            List<AvaliacaoGrupo> avaliacaoGrupoList = queryGrupos.getResultList();
                    
            questionario.setAvaliacaoGrupoList(avaliacaoGrupoList);
            
            return questionario;
            
        } catch (NoResultException nre) {
            return null;
        }
    }

    @Override
    public void saveAvaliacao(Avaliacao avaliacao, boolean isCreate) throws BusinessException {
        if (avaliacao != null) {
            if (isCreate) {
                // Same rule as for questionnaires: a taken code is refused, and the code is always
                // overwritten with the next GEN_AVALIACAO value.
                if (avaliacao.getCodigo() != null && em.find(Avaliacao.class, avaliacao.getCodigo()) != null) {
                    throw new PrimaryKeyInUseException();
                }
                avaliacao.setCodigo(genIdService.getNext("GEN_AVALIACAO").intValue());
                em.persist(avaliacao);
            } else {
                em.merge(avaliacao);
            }
        } else {
            throw new NullEntityException();
        }
    }

    @Override
    public void deleteAvaliacao(int codigo) throws BusinessException {
        if (StringUtils.isNotBlank(String.valueOf(codigo))) {
            // As with questionnaires, deletion first finds the managed row and reports an unknown
            // code with EntityNotFoundException.
            Avaliacao avaliacao = em.find(Avaliacao.class, codigo);
            if (avaliacao != null) {
                em.remove(avaliacao);
            } else {
                throw new EntityNotFoundException();
            }
        } else {
            throw new NullPointerException();
        }
    }

    //Carrega a entidade trabalhador(avaliador) do TrabalhadorPK passado
    @Override
    @TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
    public Trabalhador getAvaliadorByRegistro(TrabalhadorPK trabalhadorPK) {
        // The worker is reached through an Avaliacao whose trabalhador matches. No match returns
        // null.
        try {
            // setMaxResults(1) below keeps getSingleResult from failing when the worker appears in
            // several Avaliacao rows; which row supplies the Trabalhador does not matter, since
            // every row matched on the same worker key.
            TypedQuery<Avaliacao> query = em.createQuery(
                    "SELECT DISTINCT a FROM Avaliacao a "
                    + "JOIN FETCH a.trabalhador"
                    + " WHERE a.trabalhador.trabalhadorPK.entidade = :entidade "
                    + "AND a.trabalhador.trabalhadorPK.registro = :registro", Avaliacao.class);
            query.setParameter("entidade", trabalhadorPK.getEntidade());
            query.setParameter("registro", trabalhadorPK.getRegistro());

            query.setMaxResults(1);
            return query.getSingleResult().getTrabalhador();
        } catch (NoResultException nre) {
            return null;
        }
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
    public Trabalhador getAvaliadoByRegistro(TrabalhadorPK trabalhadorPK) {
        try {
            // Mirror of getAvaliadorByRegistro for the trabalhador1 side; a worker who appears
            // only as trabalhador gets null here.
            TypedQuery<Avaliacao> query = em.createQuery(
                    "SELECT DISTINCT a FROM Avaliacao a "
                    + "JOIN FETCH a.trabalhador1"
                    + " WHERE a.trabalhador1.trabalhadorPK.entidade = :entidade "
                    + "AND a.trabalhador1.trabalhadorPK.registro = :registro", Avaliacao.class);
            query.setParameter("entidade", trabalhadorPK.getEntidade());
            query.setParameter("registro", trabalhadorPK.getRegistro());
            query.setMaxResults(1);
            return query.getSingleResult().getTrabalhador1();
        } catch (NoResultException nre) {
            return null;
        }

    }
    
    @Override
    @TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
    public List<Avaliacao> getQuestionarioByAvaliacao(int questionarioID){
        // Returns the Avaliacao rows in the given questionnaire's avaliacaoList; the inner join
        // gives an empty list when the code is unknown or the list is empty.
        TypedQuery<Avaliacao> query = em.createQuery(
                "SELECT a FROM AvaliacaoQuestionario q "
                + "JOIN q.avaliacaoList a "
                + " WHERE q.codigo = :questionarioID", Avaliacao.class);
        query.setParameter("questionarioID", questionarioID);
        return query.getResultList();
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
    public List<AvaliacaoQuestionario> getAvaliacaoQuestionario(String valor){
        // The search text is passed unchanged to the shared autocomplete lookup for
        // AvaliacaoQuestionario.
        return autoCompleteService.getForAutocomplete(AvaliacaoQuestionario.class, valor);
    }

}
