/*
 * Reads and stores performance evaluations, with their forms, questions and answers, and renders
 * one evaluation as a PDF report. Queries go straight to the sipwebPU EntityManager. New
 * evaluations and their answers get ids from GenIdService generators before they are persisted.
 * The report reuses getRespostas, so the PDF lists the answers in question sequence order.
 */
package br.com.zalleto.sipweb.impl;

import br.com.zalleto.sip.business.api.GenIdService;
import br.com.zalleto.sip.business.util.builder.ReportBuilder;
import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.AvaliacaoDesempenho;
import br.com.zalleto.sip.persistence.entity.AvaliacaoDesempenhoFormulario;
import br.com.zalleto.sip.persistence.entity.AvaliacaoDesempenhoPergunta;
import br.com.zalleto.sip.persistence.entity.AvaliacaoDesempenhoResposta;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.vo.EntidadeMinVo;
import br.com.zalleto.sipweb.api.AvaliacaoDesempenhoService;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import net.sf.jasperreports.engine.JRException;

@Stateless
public class AvaliacaoDesempenhoServiceImpl implements AvaliacaoDesempenhoService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @EJB
    private GenIdService genIdService;

    @Override
    public List<AvaliacaoDesempenho> getAvaliacoesDesempenho(Trabalhador avaliador, Trabalhador avaliado) {

        // Inner fetch joins on the form, the evaluated worker and the evaluator drop any
        // evaluation that lacks one of them; current roles are left-joined so a worker without one
        // still appears.
        StringBuilder jpql = new StringBuilder("SELECT ad FROM AvaliacaoDesempenho ad ");
        jpql.append("JOIN FETCH ad.formulario ");
        jpql.append("JOIN FETCH ad.avaliado av ");
        jpql.append("JOIN FETCH ad.avaliador ava ");
        jpql.append("LEFT JOIN FETCH ava.cargoAtual ");
        jpql.append("LEFT JOIN FETCH av.cargoAtual ");
        // 1=1 lets each optional filter start with AND; with both workers null, every evaluation
        // is returned, newest first.
        jpql.append("WHERE 1=1 ");
        if (avaliador != null) {
            jpql.append("AND ad.avaliador.trabalhadorPK = :avaliadorPK ");
        }
        if (avaliado != null) {
            jpql.append("AND ad.avaliado.trabalhadorPK = :avaliadoPK ");
        }
        jpql.append("ORDER BY ad.dataAvaliacao DESC");

        TypedQuery<AvaliacaoDesempenho> query = em.createQuery(jpql.toString(),
                AvaliacaoDesempenho.class);

        // A parameter is bound only when its clause was appended above; binding a name that is
        // absent from the query makes JPA throw IllegalArgumentException, so these checks must
        // mirror the ones that build the string.
        if (avaliador != null) {
            query.setParameter("avaliadorPK", avaliador.getTrabalhadorPK());
        }
        if (avaliado != null) {
            query.setParameter("avaliadoPK", avaliado.getTrabalhadorPK());
        }
        return query.getResultList();
    }

    @Override
    public List<AvaliacaoDesempenhoFormulario> getFormularios() {
        TypedQuery<AvaliacaoDesempenhoFormulario> query = em.createQuery(
                "SELECT a FROM AvaliacaoDesempenhoFormulario a ORDER BY a.nome",
                AvaliacaoDesempenhoFormulario.class);

        return query.getResultList();
    }

    @Override
    public List<AvaliacaoDesempenhoPergunta> getPerguntas(AvaliacaoDesempenhoFormulario formulario) {
        TypedQuery<AvaliacaoDesempenhoPergunta> query = em.createQuery(
                "SELECT a FROM AvaliacaoDesempenhoPergunta a WHERE a.formulario.id = :formularioId ORDER BY a.sequencia",
                AvaliacaoDesempenhoPergunta.class);
        query.setParameter("formularioId", formulario.getId());
        return query.getResultList();
    }

    @Override
    public List<AvaliacaoDesempenhoResposta> getRespostas(AvaliacaoDesempenho avaliacao) {
        // Answers are ordered by their question's sequence, which is the order the report lists
        // them in.
        TypedQuery<AvaliacaoDesempenhoResposta> query = em.createQuery(
                "SELECT DISTINCT a FROM AvaliacaoDesempenhoResposta a LEFT JOIN FETCH a.pergunta pe WHERE a.avaliacaoDesempenho.id = :avaliacaoId ORDER BY pe.sequencia",
                AvaliacaoDesempenhoResposta.class);
        query.setParameter("avaliacaoId", avaliacao.getId());
        return query.getResultList();
    }

    @Override
    public void salvarAvaliacao(AvaliacaoDesempenho avaliacao) {
        // Only a new evaluation (id 0) is written; a null argument, or one with any other id,
        // leaves the database untouched.
        if (avaliacao != null && avaliacao.getId() == 0) {
            avaliacao.setDataCadastro(new Date());
            avaliacao.setId(genIdService.getNext("GEN_AVA_DES").intValue());
            // Each answer gets its own generated id plus the parent's new id, so the parent id
            // must be assigned before this loop.
            for (AvaliacaoDesempenhoResposta p : avaliacao.getRespostas()) {
                p.setId(genIdService.getNext("GEN_AVA_DES_FORM_RESP").intValue());
                p.setAvaliacaoDesempenhoId(avaliacao.getId());
            }
            em.persist(avaliacao);
            // flush sends the inserts now, so constraint conflicts surface inside this call rather
            // than at commit.
            em.flush();
        }
    }

    @Override
    public File getRelatorioAvaliacaoDesempenho(EntidadeMinVo entidade, AvaliacaoDesempenho avaliacao) throws BusinessException, IOException {
        try {
            // The template receives ENTIDADE and AVALIACAO as parameters and the answers as its
            // bean rows; the PDF is written to a file that is returned to the caller.
            return new ReportBuilder("RelatorioAvaliacaoDesempenho.jrxml")
                    .addParameter("ENTIDADE", entidade)
                    .addParameter("AVALIACAO", avaliacao)
                    .beans(getRespostas(avaliacao))
                    .build()
                    .exportToPdfFile("Avaliação-Desempenho.pdf");
        } catch (IOException | JRException e) {
            throw new RuntimeException(e.getMessage());
        }
    }
}
