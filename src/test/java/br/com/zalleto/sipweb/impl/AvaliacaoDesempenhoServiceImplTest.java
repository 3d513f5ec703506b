/*
 * Integration test of the performance-evaluation service. It seeds two workers of entity C6 and a
 * form with one question, then saves an evaluation with one answer. It lists the evaluation back
 * by evaluator and evaluated worker, reads the answer, and checks the PDF report. The report must
 * contain the evaluated worker's name, the question and the answer.
 */
package br.com.zalleto.sipweb.impl;

import static br.com.zalleto.sipweb.TestDb.sql;
import static br.com.zalleto.sipweb.impl.PericiaAdminTestData.pdfText;
import static br.com.zalleto.sipweb.impl.PericiaAdminTestData.worker;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalleto.sip.persistence.entity.AvaliacaoDesempenho;
import br.com.zalleto.sip.persistence.entity.AvaliacaoDesempenhoFormulario;
import br.com.zalleto.sip.persistence.entity.AvaliacaoDesempenhoPergunta;
import br.com.zalleto.sip.persistence.entity.AvaliacaoDesempenhoResposta;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.vo.EntidadeMinVo;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.api.AvaliacaoDesempenhoService;
import java.io.File;
import java.nio.file.Files;
import java.sql.Date;
import java.util.List;
import org.junit.jupiter.api.Test;

class AvaliacaoDesempenhoServiceImplTest {

    private final AvaliacaoDesempenhoService service = SipwebContainer.lookup(AvaliacaoDesempenhoServiceImpl.class);

    /**
     * Builds a Trabalhador that carries only the key of a seeded worker, which is all the service
     * calls here receive.
     */
    private static Trabalhador trabalhador(String registro) {
        Trabalhador t = new Trabalhador();
        t.setTrabalhadorPK(new TrabalhadorPK("C6", registro));
        return t;
    }

    @Test
    void evaluationSavedListedAndPrinted() throws Exception {
        worker("C6", "60", "Gil Avaliado", null);
        worker("C6", "61", "Hugo Chefe", null);
        // Seeds form 1 with one question; the test then takes the first form and the first
        // question returned, expecting these rows.
        sql("INSERT INTO AVA_DES_FORM (ID, NOME) VALUES (1, 'Estágio probatório')");
        sql("INSERT INTO AVA_DES_FORM_PERGUNTA (ID, ID_FORM, SEQUENCIA, ENUNCIADO) VALUES (1, 1, 1, 'Assiduidade')");

        AvaliacaoDesempenhoFormulario form = service.getFormularios().get(0);
        AvaliacaoDesempenhoPergunta pergunta = service.getPerguntas(form).get(0);
        AvaliacaoDesempenhoResposta resposta = new AvaliacaoDesempenhoResposta();
        resposta.setPergunta(pergunta);
        resposta.setResposta("Excelente");
        AvaliacaoDesempenho a = new AvaliacaoDesempenho();
        a.setFormulario(form);
        a.setAvaliado(trabalhador("60"));
        a.setAvaliador(trabalhador("61"));
        a.setDataAvaliacao(Date.valueOf("2030-06-01"));
        a.setRespostas(List.of(resposta));
        // The answer travels inside the evaluation and is saved by this one call; the test sets no
        // id.
        service.salvarAvaliacao(a);

        // Worker 61 evaluated worker 60, so the pair of evaluator then evaluated finds exactly one
        // evaluation.
        List<AvaliacaoDesempenho> list = service.getAvaliacoesDesempenho(trabalhador("61"), trabalhador("60"));
        assertEquals(1, list.size());
        // Worker 60 evaluated no one, so as the first argument it yields no rows.
        assertEquals(0, service.getAvaliacoesDesempenho(trabalhador("60"), null).size());
        assertEquals("Excelente", service.getRespostas(list.get(0)).get(0).getResposta());

        // The report comes back as a File; it is read whole, and its text is extracted for the
        // checks below.
        File pdf = service.getRelatorioAvaliacaoDesempenho(new EntidadeMinVo("C6", "Entidade C6", null), list.get(0));
        String text = pdfText(Files.readAllBytes(pdf.toPath()));
        // On failure, the extracted PDF text becomes the assertion message.
        assertTrue(text.contains("Gil Avaliado") && text.contains("Assiduidade") && text.contains("Excelente"), text);
    }
}
