package br.com.zalleto.sipweb.impl;

import static br.com.zalleto.sipweb.TestDb.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalleto.filter.model.FilterInputType;
import br.com.zalleto.sip.persistence.entity.AlteracaoCadastralConfig;
import br.com.zalleto.sip.persistence.entity.DadoAlteravelFormulario;
import br.com.zalleto.sip.persistence.entity.SipwebSolicitacaoSituacao;
import br.com.zalleto.sip.persistence.entity.SolicitacaoAlteracaoCadastral;
import br.com.zalleto.sip.persistence.entity.SolicitacaoAlteracaoCadastralRegistro;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.api.SolicitacaoAlteracaoCadastralService;
import br.com.zalleto.sipweb.exception.SolicitacaoSipwebException;
import java.io.File;
import java.util.List;
import java.util.stream.Collectors;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SolicitacaoAlteracaoCadastralServiceImplTest {

    private final SolicitacaoAlteracaoCadastralService service = SipwebContainer.lookup(SolicitacaoAlteracaoCadastralServiceImpl.class);
    private static final TrabalhadorPK PK = new TrabalhadorPK("BAC", "1");

    @BeforeAll
    static void seed() {
        SolicitacoesTestData.entidade("BAC", 0);
        SolicitacoesTestData.trabalhador("BAC", "1", "30303030303", "t@pref.test");
        sql("UPDATE TRABALHADOR SET CONCURSO = '01/2020', UF = 'SP', SMA_UNIDADE_ADMINISTRATIVA = 'UA 7' WHERE EMPRESA = 'BAC'");
        String cfg = "UPDATE OR INSERT INTO ALTERACAO_CADASTRAL_CONFIG (ID, FORM, CAMPO, LABEL, EXIBIR) VALUES (?, ?, ?, ?, ?)";
        sql(cfg, 901, 1, "NOME", "Nome:", "S");
        sql(cfg, 902, 1, "DTNASCIMENTO", "Nascimento:", "S");
        sql(cfg, 903, 1, "UF", "UF:", "S");
        sql(cfg, 904, 1, "SMA_UNIDADE_ADMINISTRATIVA", "Unidade:", "S");
        sql(cfg, 905, 1, "EMAIL", "E-mail:", "N");
        sql(cfg, 906, 2, "NOME", "Nome do dependente:", "S");
        sql(cfg, 907, 1, "CONCURSO", "Concurso:", "S");
        sql("UPDATE OR INSERT INTO SIPCAMPOSUSUARIO (ID, TABELA, NOMESISTEMA, NOMEUSUARIO, TIPO, TAMANHO) VALUES (1, 'TRABALHADOR', 'CONCURSO', 'Concurso', 5, 30)");
        sql("UPDATE OR INSERT INTO SIPCAMPOSUSUARIOITENS (ID, CAMPO, NOME) VALUES (1, 1, '01/2020')");
        sql("UPDATE OR INSERT INTO CURSO_EXTRA_CURRICULAR (ID, CPF, CURSO) VALUES (901, '30303030303', 'Excel')");
    }

    private static List<String> colunas(List<SolicitacaoAlteracaoCadastralRegistro> r) {
        return r.stream().map(SolicitacaoAlteracaoCadastralRegistro::getColuna).collect(Collectors.toList());
    }

    @Test
    void editableFieldListsOfEachKind() {
        List<SolicitacaoAlteracaoCadastralRegistro> r = service.getTrabalhadorRegistros(PK);
        assertEquals(List.of("NOME", "DTNASCIMENTO", "CONCURSO", "UF"), colunas(r));
        assertEquals("Trabalhador 1", r.get(0).getValorAtual());
        assertEquals(FilterInputType.CALENDAR, r.get(1).getInputType());
        assertEquals("SP", r.get(3).getValorAtual());
        assertEquals(27, r.get(3).getValues().size());

        assertEquals("UA 7", service.getInfosEstaduais(PK).get(0).getValorAtual());
        SolicitacaoAlteracaoCadastralRegistro campo = service.getCamposUsuarioRegistros(PK).get(0);
        assertEquals("01/2020", campo.getValorAtual());
        assertEquals(FilterInputType.SELECT_ONE_MENU, campo.getInputType());
        assertEquals(List.of("ITEM", "NOME"), colunas(service.getNovoDependente(PK)));
        assertEquals(List.of("ID"), colunas(service.getNovoIdioma(PK)));
        assertEquals("Excel", service.getCursosExtraCurriculares("30303030303").get(0).getCurso());
    }

    @Test
    void submitsBrowsesAndPrintsProtocol() throws Exception {
        Trabalhador t = new Trabalhador();
        t.setTrabalhadorPK(PK);
        SolicitacaoAlteracaoCadastral s = new SolicitacaoAlteracaoCadastral();
        s.setTrabalhador(t);
        s.setFormulario(DadoAlteravelFormulario.TRABALHADOR.getId());
        assertThrows(SolicitacaoSipwebException.class, () -> service.solicitarAlteracaoCadastral(s, false));
        SolicitacaoAlteracaoCadastralRegistro reg = service.getTrabalhadorRegistros(PK).get(0);
        reg.setValorNovo("Trabalhador Um");
        s.setRegistrosList(List.of(reg));
        service.solicitarAlteracaoCadastral(s, false);

        SolicitacaoAlteracaoCadastral lida = service.getSolicitacoes(PK, DadoAlteravelFormulario.TRABALHADOR).get(0);
        assertEquals(SipwebSolicitacaoSituacao.PENDENTE, lida.getSituacao());
        assertEquals("Trabalhador Um", service.getSolicitacaoRegistro(lida.getId()).get(0).getValorNovo());
        assertTrue(service.existsSolicitacaoInPeriod(PK, new java.util.Date(0), new java.util.Date()));

        File pdf = service.getProtocoloAleracaoCadastralPdf(PK, lida.getProtocolo());
        try (PDDocument d = PDDocument.load(pdf)) {
            String texto = new PDFTextStripper().getText(d);
            assertTrue(texto.contains(lida.getProtocolo()) && texto.contains("Trabalhador 1") && texto.contains("Prefeitura BAC"));
        }
    }

    @Test
    void formConfiguration() {
        assertTrue(service.showDependentes());
        assertFalse(service.showContaBancaria());
        assertFalse(service.permitirFotoApresentada());
        AlteracaoCadastralConfig c = new AlteracaoCadastralConfig();
        c.setForm(DadoAlteravelFormulario.CONTA.getId());
        c.setCampo("AGENCIA");
        c.setExibir(true);
        service.adicionarAlteracao(c);
        assertTrue(service.showContaBancaria());
        assertTrue(service.findAllAlteracaoCadastralConfig().stream().anyMatch(x -> "AGENCIA".equals(x.getCampo())));
        c.setExibir(false);
        service.save(List.of(c));
        assertFalse(service.showContaBancaria());
    }
}
