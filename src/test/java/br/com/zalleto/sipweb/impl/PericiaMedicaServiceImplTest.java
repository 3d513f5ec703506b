/*
 * Integration tests that drive PericiaMedicaService against a seeded test database. They cover
 * lookups, the older appointment book, the form designer, examinations, and the newer appointment
 * and consultation flow. Helpers build entities that carry only keys: worker C8/80, doctors 1 and
 * 2, and CID M54 or J11. The worker's name therefore has to come from stored data before it shows
 * up in the generated PDFs. Several tests write rows directly with SQL upserts on fixed ids and
 * read them back through the service, so a rerun reuses the same rows. PDFs are turned into text
 * and checked for expected fragments.
 */
package br.com.zalleto.sipweb.impl;

import static br.com.zalleto.sipweb.TestDb.sql;
import static br.com.zalleto.sipweb.impl.PericiaAdminTestData.pdfText;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.*;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.TestDb;
import br.com.zalleto.sipweb.api.PericiaMedicaService;
import br.com.zalleto.sipweb.vo.MovimentoSefipVo;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PericiaMedicaServiceImplTest {

    /**
     * JUnit 5 makes a new test instance for each test method by default, so this lookup runs once
     * per test.
     */
    private final PericiaMedicaService service = SipwebContainer.lookup(PericiaMedicaServiceImpl.class);

    @BeforeEach
    void seed() {
        // Runs the shared fixture setup before every test, so each test starts from the seeded
        // rows it asserts on.
        PericiaAdminTestData.pericias();
    }

    /**
     * Only the composite key is set (company C8, register 80); every other field of this worker is
     * left for the service to load.
     */
    private static Trabalhador lia() {
        Trabalhador t = new Trabalhador();
        t.setTrabalhadorPK(new TrabalhadorPK("C8", "80"));
        return t;
    }

    /**
     * Creates the instance through its no-argument constructor and casts it to Medico, so the type
     * must be Medico or a subclass or the cast fails. Only the code is set; reflection failures
     * propagate as checked exceptions.
     */
    private static <T> T medico(Class<T> type, int codigo) throws Exception {
        T m = type.getDeclaredConstructor().newInstance();
        ((Medico) m).setCodigo(codigo);
        return m;
    }

    @Test
    void lookups() {
        // Both searches use the fragment "Dr": two doctors match, but only "Dr. Perito" is
        // returned as an expert.
        assertEquals(List.of("Dr. Perito"), service.getMedicosPeritos("Dr").stream().map(Medico::getNome).toList());
        assertEquals(2, service.getMedicos("Dr").size());
        // Searches match fragments regardless of case: "fluen" finds J11 by name and lowercase
        // "m54" finds M54 by code.
        assertEquals("J11", service.getCidByNome("fluen").get(0).getCodigo());
        assertEquals("M54", service.getCids("m54").get(0).getCodigo());
        assertEquals("Hemograma", service.getExameByNome("hemo").get(0).getNome());
        assertEquals(1, service.getExames("hem").size());
        assertEquals("Licença saúde", service.getAfastramentosTipos("C8", "saúde").get(0).getNome());
        assertEquals(1, service.getAfastamentosTipos("C8").size());
        // Uses ">=" and non-empty checks because these unfiltered lists may also hold rows added
        // by other tests.
        assertTrue(service.getCids().size() >= 2 && !service.getExames().isEmpty() && !service.getAfastamentosTipos().isEmpty());
        assertEquals("Doença", service.getSefipSaida("P1"));
        assertEquals("Retorno de doença", service.getSefipEntrada("R1"));
        // Exit and entry codes are looked up separately: P2 is not an exit code and P1, valid as
        // an exit code, is rejected as an entry code.
        assertThrows(Exception.class, () -> service.getSefipSaida("P2"));
        assertThrows(Exception.class, () -> service.getSefipEntrada("P1"));
    }

    @Test
    void appointmentBook() throws Exception {
        PericiaAgenda agenda = new PericiaAgenda();
        agenda.setMedicoId(2);
        agenda.setPeritoId(1);
        agenda.setTrabalhador(lia());
        // A half-hour slot on 10/01/2031 at 09:00; the comprovante must print this start as
        // "10/01/2031 09:00".
        agenda.setDataHoraConsultaInicio(Timestamp.valueOf("2031-01-10 09:00:00"));
        agenda.setDataHoraConsultaFim(Timestamp.valueOf("2031-01-10 09:30:00"));
        service.salvarConsulta(agenda);

        // The date window runs from the 10th to the 11th, and the result is narrowed by doctor 2
        // and worker C8/80 down to the one saved slot.
        assertEquals(1, service.getConsultas(medico(Medico.class, 2), Date.valueOf("2031-01-10"), Date.valueOf("2031-01-11"), lia()).size());
        // The slot was booked for expert 1, so asking as expert 9 without the override fails with
        // this exact message.
        BusinessException e = assertThrows(BusinessException.class, () -> service.getPericiaAgendamento(agenda.getId(), 9, false));
        assertEquals("Este protocolo está cadastrado para outro perito", e.getMessage());
        assertEquals(agenda.getId(), service.getPericiaAgendamento(agenda.getId(), 1, false).getId());
        // With true as the third argument the expert check is skipped, and expert 9 gets the slot.
        PericiaAgenda found = service.getPericiaAgendamento(agenda.getId(), 9, true);
        String pdf = pdfText(service.getComprovanteAgendamento(found));
        assertTrue(pdf.contains("Lia Periciada") && pdf.contains("10/01/2031 09:00"), pdf);

        service.removerConsulta(agenda);
        // Once the slot is removed, even the overriding lookup throws instead of returning null.
        assertThrows(BusinessException.class, () -> service.getPericiaAgendamento(agenda.getId(), 1, true));
    }

    /**
     * Builds and saves a form with one multiple-choice question and two options, "Costas" and
     * "Cabeça". Callers rely on the save filling in the form id.
     */
    private PericiaFormulario formulario() {
        PericiaFormulario f = new PericiaFormulario();
        f.setNome("Anamnese");
        PericiaFormularioPergunta dor = new PericiaFormularioPergunta();
        dor.setPericiaFormulario(f);
        dor.setSequencia(1);
        dor.setEnunciado("Onde dói?");
        dor.setTipoOpcao(PericiaFormularioTipoOpcao.MULTIPLA_ESCOLHA);
        List<PericiaFormularioPerguntaOpcao> opcoes = new ArrayList<>();
        for (String d : new String[] {"Costas", "Cabeça"}) {
            PericiaFormularioPerguntaOpcao o = new PericiaFormularioPerguntaOpcao();
            o.setDescricao(d);
            opcoes.add(o);
        }
        dor.setPericiaFormularioPerguntaOpcoes(opcoes);
        // Wrapped in a mutable ArrayList, unlike List.of, so the question list can still be
        // changed after the save.
        f.setPericiaFormularioPerguntas(new ArrayList<>(List.of(dor)));
        service.salvarFormulario(f);
        return f;
    }

    @Test
    void formDesigner() throws Exception {
        PericiaFormulario f = formulario();
        PericiaFormulario lido = service.getFormulario(f.getId());
        assertEquals(2, lido.getPericiaFormularioPerguntas().get(0).getPericiaFormularioPerguntaOpcoes().size());
        // A form stays editable until an examination uses it; the examination test asserts the
        // opposite after saving one.
        assertTrue(service.isFormularioEditavel(f.getId()));
        assertTrue(service.getFormularios(1, "anam").stream().anyMatch(x -> x.getId() == f.getId()));
        assertTrue(service.getFormularios(1, false).stream().anyMatch(x -> x.getId() == f.getId()));

        PericiaFormularioPergunta p = lido.getPericiaFormularioPerguntas().get(0);
        // Switching the question to NENHUM and saving again must remove its stored options, as the
        // next assertion checks.
        p.setTipoOpcao(PericiaFormularioTipoOpcao.NENHUM);
        service.salvarFormulario(lido);
        assertTrue(service.getFormulario(f.getId()).getPericiaFormularioPerguntas().get(0).getPericiaFormularioPerguntaOpcoes().isEmpty());
        assertEquals("Onde dói?", service.getPerguntas(f.getId()).get(0).getEnunciado());

        service.excluirFormulario(f.getId());
        // A deleted form is reported with BusinessException rather than a null result.
        assertThrows(BusinessException.class, () -> service.getFormulario(f.getId()));
    }

    @Test
    void examinationPutsOnLeaveAndPrintsGuide() throws Exception {
        PericiaFormulario f = formulario();
        // The form is reloaded so that the options carry their stored ids, which the answer below
        // references.
        PericiaFormularioPergunta pergunta = service.getFormulario(f.getId()).getPericiaFormularioPerguntas().get(0);
        List<PericiaFormularioPerguntaOpcao> opcoes = pergunta.getPericiaFormularioPerguntaOpcoes();

        Pericia pericia = pericia(PericiaTipo.LICENCA_SAUDE);
        pericia.setFormulario(f);
        PericiaFormularioResposta r = new PericiaFormularioResposta();
        r.setPericia(pericia);
        r.setPericiaFormularioPergunta(pergunta);
        // A multiple-choice answer is stored as the option ids joined by commas, e.g. "5,6" for
        // ids 5 and 6. The guide prints it as the descriptions "Costas; Cabeça."
        r.setResposta(opcoes.get(0).getId() + "," + opcoes.get(1).getId());
        pericia.setPericiaRespostas(List.of(r));
        service.salvarPericia(pericia);

        assertTrue(service.getPericias(1, null, null, new TrabalhadorPK("C8", "80")).stream().anyMatch(p -> p.getId() == pericia.getId()));
        assertEquals(1, service.getRespostas(pericia.getId()).size());
        // A LICENCA_SAUDE examination also records an absence for the worker. It shows up within
        // the last 30 days and carries the examination's CID M54.
        List<MovimentoSefipVo> afastamentos = service.getAfastamentosTrabalhadorByLastDays(new TrabalhadorPK("C8", "80"), 30);
        assertTrue(afastamentos.stream().anyMatch(v -> v.getCids().stream().anyMatch(c -> "M54".equals(((Cid) c).getCodigo()))));
        assertFalse(service.isFormularioEditavel(f.getId()));

        Pericia lida = service.getPericia(pericia.getId());
        // The loaded examination gets its answers attached separately before the guide is built.
        // The guide prints each question as "<sequence> - <statement>", e.g. "1 - Onde dói?".
        lida.setPericiaRespostas(service.getRespostas(pericia.getId()));
        String pdf = pdfText(service.getGuiaPericiaMedica(lida));
        assertTrue(pdf.contains("Lia Periciada") && pdf.contains("1 - Onde dói?") && pdf.contains("Costas; Cabeça."), pdf);
        // An unknown id such as -1 raises BusinessException instead of returning null.
        assertThrows(BusinessException.class, () -> service.getPericia(-1));
    }

    @Test
    void examinationOfAKindWithoutLeaveLeavesNoAbsence() throws Exception {
        // Counts the worker's absence rows first, so the check below compares counts rather than
        // relying on an empty table.
        long antes = TestDb.count("SELECT COUNT(*) FROM MOVTOSEFIP WHERE EMPRESA = 'C8' AND REGISTRO = '80'");
        Pericia pericia = pericia(PericiaTipo.READAPTACAO);
        // An empty answer list is passed explicitly instead of leaving the field unset.
        pericia.setPericiaRespostas(List.of());
        service.salvarPericia(pericia);
        assertTrue(service.getPericias(1, null, null, new TrabalhadorPK("C8", "80")).stream().anyMatch(p -> p.getId() == pericia.getId()));
        assertEquals(antes, TestDb.count("SELECT COUNT(*) FROM MOVTOSEFIP WHERE EMPRESA = 'C8' AND REGISTRO = '80'"));
    }

    /** An examination of worker 80 by doctor 2 and expert 1, code 10 and CID M54 for 15 days from today. */
    private static Pericia pericia(PericiaTipo tipo) throws Exception {
        Pericia pericia = new Pericia();
        pericia.setTrabalhador(lia());
        pericia.setTipo(tipo);
        pericia.setMedico(medico(Medico.class, 2));
        pericia.setPerito(medico(Medico.class, 1));
        CodigoAfastamento afastamento = new CodigoAfastamento();
        afastamento.setSefipReduzidoPK(new SefipReduzidoPK("C8", 10));
        pericia.setAfastamentoMedico(afastamento);
        pericia.setAfastamentoPerito(afastamento);
        Cid cid = new Cid();
        cid.setCodigo("M54");
        pericia.setCidMedico(cid);
        pericia.setCidPerito(cid);
        pericia.setDataInicio(new java.util.Date());
        // Fifteen days ahead: 15 × 86,400,000 ms = 1,296,000,000 ms, computed as a long. Doctor
        // and expert share one absence code (C8, 10) and one CID M54.
        pericia.setDataTermino(new java.util.Date(System.currentTimeMillis() + 15L * 86_400_000));
        return pericia;
    }

    /**
     * Upserts an examination and its appointment under the same id for worker C8/80, doctor 1, the
     * given status and 03/02/2031 10:00. It then looks the appointment up through the service.
     */
    private PericiaAgendaNova agendaNova(long id, int status) {
        sql("UPDATE OR INSERT INTO PERICIA_NOVA (ID, EMPRESA, REGISTRO, TIPO_EXAME) VALUES (?, 'C8', '80', 'PERICIA')", (int) id);
        sql("UPDATE OR INSERT INTO PERICIA_AGENDA_NOVA (ID, PERICIA_NOVA, MEDICO, STATUS, DATA_CONSULTA) VALUES (?, ?, 1, ?, '2031-02-03 10:00:00')",
                id, (int) id, status);
        // Returns null when the service's listing leaves out an appointment in that status; status
        // 1 is one such case.
        return service.getConsultasNova(null, null, null, lia(), null).stream().filter(a -> a.getId() == id).findFirst().orElse(null);
    }

    @Test
    void newAppointmentsAndStatus() throws Exception {
        PericiaAgendaNova a = agendaNova(801, 4);
        // Two calls on the same status-4 appointment give "Não compareceu" and then "Compareceu",
        // so each call changes the stored status.
        assertEquals("Não compareceu", service.alterarStatus(a).getStatus().getDescricao());
        assertEquals("Compareceu", service.alterarStatus(a).getStatus().getDescricao());
        PericiaAgendaNova b = agendaNova(802, 4);
        assertEquals("Aguardando exames complementares", service.alterarStatusSima(b).getStatus().getDescricao());
        PericiaAgendaNova c = agendaNova(803, 4);
        assertEquals("Finalizado", service.alterarStatusPosFinalizacao(c).getStatus().getDescricao());
        assertNull(agendaNova(804, 1));

        // Of appointments 801–803 in February 2031, only 803, the one moved to "Finalizado", is
        // returned for this CPF.
        List<PericiaAgendaNova> finalizadas = service.getAgendamentoTrabalhadorByPeriod("12345678901", Date.valueOf("2031-02-01"), Date.valueOf("2031-02-28"));
        assertEquals(List.of(803L), finalizadas.stream().map(PericiaAgendaNova::getId).toList());
        // Examination 805 has a CPF but no company or register, and the CPF lookup still finds it.
        sql("UPDATE OR INSERT INTO PERICIA_NOVA (ID, CPF_PESSOA, TIPO_EXAME) VALUES (805, '99988877766', 'PERICIA')");
        sql("UPDATE OR INSERT INTO PERICIA_AGENDA_NOVA (ID, PERICIA_NOVA, MEDICO, STATUS, DATA_CONSULTA) VALUES (805, 805, 1, 6, '2031-02-04 10:00:00')");
        assertEquals(List.of(805L), service.getAgendamentoTrabalhadorByPeriod("99988877766", Date.valueOf("2031-02-01"), Date.valueOf("2031-02-28"))
                .stream().map(PericiaAgendaNova::getId).toList());

        // The situation id is passed to getSituacao as a string, while the count is taken by exam
        // type.
        sql("UPDATE OR INSERT INTO PERICIA_SITUACAO_TRABALHADOR VALUES (1, 'Apto', 'PERICIA')");
        assertEquals("Apto", service.getSituacao("1").getDescricao());
        assertEquals(1, service.getSituacoes(TipoExameEnum.PERICIA).size());
    }

    /**
     * Builds a consultation result with the given opinion, CID J11 and one answer "Febre" to the
     * given question; the caller saves it.
     */
    private PericiaResposta resposta(PericiaAgendaNova agenda, PericiaFormPergunta pergunta, String parecer) {
        PericiaResposta r = new PericiaResposta();
        r.setPericiaAgendaNova(agenda);
        r.setParecer(parecer);
        Cid cid = new Cid();
        cid.setCodigo("J11");
        r.setCids(List.of(cid));
        PericiaFormResposta fr = new PericiaFormResposta();
        fr.setPericiaFormPergunta(pergunta);
        fr.setResposta("Febre");
        r.setRespostas(List.of(fr));
        return r;
    }

    @Test
    void consultationRecordsFormsAndPdf() throws Exception {
        // Form 81 is of type SIMA and has one single-choice question with the single option
        // "Febre".
        sql("UPDATE OR INSERT INTO PERICIA_FORM VALUES (81, 'SIMA', 'S')");
        sql("UPDATE OR INSERT INTO PERICIA_FORM_PERGUNTA VALUES (81, 81, 1, 'Sintomas?', 'UNICA_ESCOLHA')");
        sql("UPDATE OR INSERT INTO PERICIA_FORM_PERGUNTA_OPCAO VALUES (81, 81, 'Febre')");
        assertEquals(1, service.getPericiaFormSima().size());
        PericiaFormPergunta pergunta = service.getPergunta(81).get(0);
        assertEquals("Febre", service.getPerguntaOpcoes(81).get(0).getDescricao());
        assertEquals(1, service.getPerguntaEscolhaUnica(81).size());

        PericiaAgendaNova a = agendaNova(811, 4);
        // Removes exams left from earlier runs on the reused id 811, so exactly the two saved
        // below are counted.
        sql("DELETE FROM PERICIA_EXAME WHERE PERICIA_NOVA = 811");
        List<PericiaExame> exames = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            PericiaExame e = new PericiaExame();
            // Exam ids are taken from the service before saving instead of being assigned by the
            // save.
            e.setId(service.getIdPericiaExame());
            e.setExameId(1);
            exames.add(e);
        }
        // Saves the answer, its CIDs, form answers and the two exams in one call and returns the
        // stored answer with its id.
        PericiaResposta r = service.salvarConsulta(resposta(a, pergunta, "Repouso"), a.getPericiaNova(), exames);
        assertEquals(2, service.getPericiaExames(a.getPericiaNova()).size());
        // The stored answer is found again by the appointment id 811.
        assertEquals(r.getId(), service.getPericiaResposta(811L).getId());
        assertEquals("J11", service.getCidPeritoByPericiaResposta(r).get(0).getCodigo());
        List<PericiaFormResposta> respostas = service.getRespostasByPericiaResposta(r.getId());
        assertEquals(1, service.getResposta(81).size());
        String pdf = pdfText(service.getConsultaPericiaMedica(a, r, respostas));
        assertTrue(pdf.contains("Lia Periciada") && pdf.contains("Repouso") && pdf.contains("Sintomas?") && pdf.contains("Febre"), pdf);

        PericiaAgendaNova b = agendaNova(812, 4);
        Exame hemograma = new Exame();
        hemograma.setId(1);
        service.salvarConsultaAndSima(812, resposta(b, pergunta, "Exames"), service.getPericiaFormSima(), List.of(hemograma));
        // Exams requested through the SIMA path are stored with the situation "Pendente".
        assertEquals("Pendente", service.getPericiaExames(b.getPericiaNova()).get(0).getSituacaoExame());
        assertTrue(service.getIdPericiaExame() > 0);
        // Each chosen form gets its own exam link; with no form the exams are saved unlinked.
        PericiaForm outro = new PericiaForm();
        outro.setId(82);
        // Two forms are passed, the seeded SIMA form and one with id 82, together with the same
        // hemograma.
        PericiaResposta rs = service.salvarConsultaAndSima(814, resposta(agendaNova(814, 4), pergunta, "Exames"),
                List.of(service.getPericiaFormSima().get(0), outro), List.of(hemograma));
        // Counts distinct SIMA records that have exam links and belong to this answer; two forms
        // give two.
        assertEquals(2, TestDb.count("SELECT COUNT(DISTINCT e.PERICIA_SIMA) FROM PERICIA_SIMA_EXAME e JOIN PERICIA_SIMA s ON s.ID = e.PERICIA_SIMA WHERE s.PERICIA_RESPOSTA = ?", rs.getId()));
        PericiaAgendaNova d = agendaNova(815, 4);
        service.salvarConsultaAndSima(815, resposta(d, pergunta, "Exames"), List.of(), List.of(hemograma));
        // With an empty form list the exam is still saved, but its SIMA exam link stays null.
        assertNull(service.getPericiaExames(d.getPericiaNova()).get(0).getPericiaSimaExameId());

        PericiaAgendaNova c = agendaNova(813, 4);
        // The absence has only a worker and today's start date. The save must assign its id, which
        // the lookups below use.
        MovimentoSefip afastamento = new MovimentoSefip();
        afastamento.setTrabalhador(c.getPericiaNova().getTrabalhador());
        afastamento.setDataInicio(new java.util.Date());
        PericiaResposta rc = service.salvarConsultaAndAfastar(resposta(c, pergunta, "Afastar"), c.getPericiaNova(), new PericiaAfastamentoNovo(), afastamento);
        // The absence created with the consultation carries the answer's CID J11 and is visible
        // within the last day.
        assertEquals("J11", ((Cid) service.getAfastamentosTrabalhadorByLastDays(new TrabalhadorPK("C8", "80"), 1).stream()
                .filter(v -> v.getId().equals(afastamento.getId())).findFirst().get().getCids().get(0)).getCodigo());
        assertEquals(rc.getId(), service.getPericiaResposta(813L).getId());
        // Exactly one link row ties the absence to the answer that caused it.
        assertEquals(1, TestDb.count("SELECT COUNT(*) FROM PERICIA_AFASTAMENTO WHERE MOVTOSEFIP = ? AND PERICIA_RESPOSTA = ?",
                afastamento.getId(), rc.getId()));
    }
}
