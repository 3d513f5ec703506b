/*
 * Drives the evaluation registry through a full life cycle. A questionnaire with one group and one
 * question is saved, queried by code and by name, and used for two evaluations by the same
 * evaluator, then torn down. Evaluations are deleted before their questionnaire. The last
 * assertions show that once the questionnaire is deleted, no groups remain for its code. Workers
 * 70, 71 and 72 of entity C7 are seeded first because each evaluation points to two of them.
 */
package br.com.zalleto.sipweb.impl;

import static br.com.zalleto.sipweb.impl.PericiaAdminTestData.worker;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalleto.sip.business.util.exception.EntityNotFoundException;
import br.com.zalleto.sip.business.util.exception.NullEntityException;
import br.com.zalleto.sip.persistence.entity.Avaliacao;
import br.com.zalleto.sip.persistence.entity.AvaliacaoGrupo;
import br.com.zalleto.sip.persistence.entity.AvaliacaoQuestao;
import br.com.zalleto.sip.persistence.entity.AvaliacaoQuestionario;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.api.CadastroAvaliacaoService;
import java.util.List;
import org.junit.jupiter.api.Test;

class CadastroAvaliacaoServiceImplTest {

    private final CadastroAvaliacaoService service = SipwebContainer.lookup(CadastroAvaliacaoServiceImpl.class);

    /**
     * Saves an evaluation in which avaliador is set as trabalhador and avaliado as trabalhador1,
     * both under C7. After saving, the entity carries the code the test later uses to delete it.
     */
    private Avaliacao avaliacao(AvaliacaoQuestionario q, String avaliador, String avaliado) throws Exception {
        Avaliacao a = new Avaliacao();
        a.setAvaliacaoQuestionario(q);
        a.setTrabalhador(new Trabalhador());
        a.getTrabalhador().setTrabalhadorPK(new TrabalhadorPK("C7", avaliador));
        a.setTrabalhador1(new Trabalhador());
        a.getTrabalhador1().setTrabalhadorPK(new TrabalhadorPK("C7", avaliado));
        service.saveAvaliacao(a, true);
        return a;
    }

    @Test
    void questionnairesAndEvaluations() throws Exception {
        worker("C7", "70", "Iris Chefe", null);
        worker("C7", "71", "Joao", null);
        worker("C7", "72", "Karla", null);
        AvaliacaoQuestionario q = new AvaliacaoQuestionario();
        q.setNome("Clima organizacional");
        AvaliacaoGrupo g = new AvaliacaoGrupo();
        g.setNome("Liderança");
        // Both sides of each link are set, each child pointing to its parent and each parent
        // listing its child, before the whole graph is saved through the questionnaire.
        g.setAvaliacaoQuestionario(q);
        AvaliacaoQuestao questao = new AvaliacaoQuestao();
        questao.setEnunciado("Comunica metas?");
        questao.setAvaliacaoGrupo(g);
        g.setAvaliacaoQuestaoList(List.of(questao));
        q.setAvaliacaoGrupoList(List.of(g));
        service.saveQuestionario(q, true);

        assertEquals("Liderança", service.getQuestionarioFetched(q.getCodigo()).getAvaliacaoGrupoList().get(0).getNome());
        assertEquals(1, service.getGrupoByQuestionario(q.getCodigo()).size());
        // The lowercase fragment "clima" finds "Clima organizacional", so the name search ignores
        // case and matches part of the name.
        assertEquals(q.getCodigo(), service.getAvaliacaoQuestionario("clima").get(0).getCodigo());

        Avaliacao a = avaliacao(q, "70", "71");
        Avaliacao b = avaliacao(q, "70", "72");
        // Both evaluations use the same questionnaire, so querying by its code returns two.
        assertEquals(2, service.getQuestionarioByAvaliacao(q.getCodigo()).size());
        assertEquals("Iris Chefe", service.getAvaliadorByRegistro(new TrabalhadorPK("C7", "70")).getNome());
        assertEquals("Joao", service.getAvaliadoByRegistro(new TrabalhadorPK("C7", "71")).getNome());
        // Worker 70 only evaluates and is never evaluated, so the evaluated-worker lookup gives
        // null for that registration.
        assertNull(service.getAvaliadoByRegistro(new TrabalhadorPK("C7", "70")));

        service.deleteAvaliacao(a.getCodigo());
        // A second delete of the same code fails because the first one already removed the
        // evaluation.
        assertThrows(EntityNotFoundException.class, () -> service.deleteAvaliacao(a.getCodigo()));
        assertThrows(NullEntityException.class, () -> service.saveQuestionario(null, true));

        // Both evaluations are removed before the questionnaire they reference is deleted.
        service.deleteAvaliacao(b.getCodigo());
        service.deleteQuestionario(q.getCodigo());
        assertNull(service.getQuestionarioFetched(q.getCodigo()));
        assertTrue(service.getGrupoByQuestionario(q.getCodigo()).isEmpty());
    }
}
