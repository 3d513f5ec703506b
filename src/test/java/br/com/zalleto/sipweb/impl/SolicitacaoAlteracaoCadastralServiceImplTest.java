/*
 * Exercises SolicitacaoAlteracaoCadastralService, which builds editable-field rows
 * (SolicitacaoAlteracaoCadastralRegistro) for the worker and its related records, stores change
 * requests and reports the form configuration. A static seed writes entity BAC, worker BAC/1 and
 * the ALTERACAO_CADASTRAL_CONFIG rows that decide which columns each form offers. Tests that need
 * more config rows insert them under their own id ranges and delete them in finally blocks, so the
 * seeded configuration stays as the other tests expect. Row lists are checked through their column
 * names, and the dropdown helper checks that a stored value is among the offered option ids.
 */
package br.com.zalleto.sipweb.impl;

import static br.com.zalleto.sipweb.TestDb.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalleto.filter.model.FilterInputType;
import br.com.zalleto.sip.persistence.entity.AlteracaoCadastralConfig;
import br.com.zalleto.sip.persistence.entity.DadoAlteravelFormulario;
import br.com.zalleto.sip.persistence.entity.DependentePK;
import br.com.zalleto.sip.persistence.entity.SipwebSolicitacaoSituacao;
import br.com.zalleto.sip.persistence.entity.SolicitacaoAlteracaoCadastral;
import br.com.zalleto.sip.persistence.entity.SolicitacaoAlteracaoCadastralDoc;
import br.com.zalleto.sip.persistence.entity.SolicitacaoAlteracaoCadastralRegistro;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorContaPK;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.entity.UF;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.api.SolicitacaoAlteracaoCadastralService;
import br.com.zalleto.sipweb.exception.SolicitacaoSipwebException;
import java.io.File;
import java.util.List;
import java.util.stream.Collectors;
import org.apache.commons.lang3.StringUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SolicitacaoAlteracaoCadastralServiceImplTest {

    private final SolicitacaoAlteracaoCadastralService service = SipwebContainer.lookup(SolicitacaoAlteracaoCadastralServiceImpl.class);
    /**
     * Key of the seeded worker (entity "BAC", registro "1"), shared by every test that reads or
     * submits for that worker.
     */
    private static final TrabalhadorPK PK = new TrabalhadorPK("BAC", "1");

    /**
     * Runs once for the whole class, so the rows written here are shared by all tests. The UPDATE
     * statements rely on the worker row created just before them.
     */
    @BeforeAll
    static void seed() {
        // The second argument is the mail port that the mail tests fill with a free port; 0 is
        // passed because this class sends no mail.
        SolicitacoesTestData.entidade("BAC", 0);
        // Creates worker BAC/1 with the CPF that the course, higher-education, previous-job and
        // language rows point to.
        SolicitacoesTestData.trabalhador("BAC", "1", "30303030303", "t@pref.test");
        // Sets the current values the row lists are expected to show: UF on the worker form and
        // SMA_UNIDADE_ADMINISTRATIVA in the state-info list.
        sql("UPDATE TRABALHADOR SET CONCURSO = '01/2020', UF = 'SP', SMA_UNIDADE_ADMINISTRATIVA = 'UA 7' WHERE EMPRESA = 'BAC'");
        // UPDATE OR INSERT lets reruns reuse the same IDs instead of adding rows. FORM picks the
        // form (1 for the worker and 2 for dependents, as the tests read them), and EXIBIR 'S' or
        // 'N' decides whether the field is offered.
        String cfg = "UPDATE OR INSERT INTO ALTERACAO_CADASTRAL_CONFIG (ID, FORM, CAMPO, LABEL, EXIBIR) VALUES (?, ?, ?, ?, ?)";
        sql(cfg, 901, 1, "NOME", "Nome:", "S");
        sql(cfg, 902, 1, "DTNASCIMENTO", "Nascimento:", "S");
        sql(cfg, 903, 1, "UF", "UF:", "S");
        // Configured on form 1, but the assertions find it through getInfosEstaduais and not in
        // getTrabalhadorRegistros.
        sql(cfg, 904, 1, "SMA_UNIDADE_ADMINISTRATIVA", "Unidade:", "S");
        // EXIBIR 'N' keeps EMAIL out of the worker list, so the expected columns lack it.
        sql(cfg, 905, 1, "EMAIL", "E-mail:", "N");
        sql(cfg, 906, 2, "NOME", "Nome do dependente:", "S");
        // CONCURSO has the highest config id (907) yet is listed third, before UF (903), so the
        // returned order does not follow config ids.
        sql(cfg, 907, 1, "CONCURSO", "Concurso:", "S");
        // Registers CONCURSO as a user field of TRABALHADOR. Together with the single item
        // inserted next, getCamposUsuarioRegistros offers it as a select-one menu whose current
        // value is the worker's CONCURSO.
        sql("UPDATE OR INSERT INTO SIPCAMPOSUSUARIO (ID, TABELA, NOMESISTEMA, NOMEUSUARIO, TIPO, TAMANHO) VALUES (1, 'TRABALHADOR', 'CONCURSO', 'Concurso', 5, 30)");
        sql("UPDATE OR INSERT INTO SIPCAMPOSUSUARIOITENS (ID, CAMPO, NOME) VALUES (1, 1, '01/2020')");
        // Course tied to the worker by CPF. It is read back both as an entity list and, through id
        // 901, as an editable row list.
        sql("UPDATE OR INSERT INTO CURSO_EXTRA_CURRICULAR (ID, CPF, CURSO) VALUES (901, '30303030303', 'Excel')");
    }

    /**
     * Reduces rows to their column names in list order, so each assertion checks which fields
     * appear and in what sequence.
     */
    private static List<String> colunas(List<SolicitacaoAlteracaoCadastralRegistro> r) {
        return r.stream().map(SolicitacaoAlteracaoCadastralRegistro::getColuna).collect(Collectors.toList());
    }

    @Test
    void editableFieldListsOfEachKind() {
        // Rows are read by position: index 0 is NOME, 1 DTNASCIMENTO, 2 CONCURSO and 3 UF.
        List<SolicitacaoAlteracaoCadastralRegistro> r = service.getTrabalhadorRegistros(PK);
        assertEquals(List.of("NOME", "DTNASCIMENTO", "CONCURSO", "UF"), colunas(r));
        assertEquals("Trabalhador 1", r.get(0).getValorAtual());
        // The date column gets a calendar input instead of free text.
        assertEquals(FilterInputType.CALENDAR, r.get(1).getInputType());
        assertEquals("SP", r.get(3).getValorAtual());
        // Besides its current value SP, the UF row carries its option list, whose size the test
        // fixes at 27.
        assertEquals(27, r.get(3).getValues().size());

        assertEquals("UA 7", service.getInfosEstaduais(PK).get(0).getValorAtual());
        SolicitacaoAlteracaoCadastralRegistro campo = service.getCamposUsuarioRegistros(PK).get(0);
        assertEquals("01/2020", campo.getValorAtual());
        assertEquals(FilterInputType.SELECT_ONE_MENU, campo.getInputType());
        // A new dependent starts with ITEM ahead of the configured form-2 NOME. A new language has
        // only ID because the seed configures no form-5 field.
        assertEquals(List.of("ITEM", "NOME"), colunas(service.getNovoDependente(PK)));
        assertEquals(List.of("ID"), colunas(service.getNovoIdioma(PK)));
        assertEquals("Excel", service.getCursosExtraCurriculares("30303030303").get(0).getCurso());
    }

    @Test
    void editableFieldListsOfStoredAndNewRecords() {
        // Stored records for the dependent, bank-account, previous-job, higher-education and
        // language forms. UPDATE OR INSERT lets the test rerun against a database that already
        // holds them.
        sql("UPDATE OR INSERT INTO DEPENDENTES (EMPRESA, REGISTRO, ITEM, NOME) VALUES ('BAC', '1', 3, 'Filho Um')");
        sql("UPDATE OR INSERT INTO TRABALHADOR_CONTA (EMPRESA, REGISTRO, ITEM, BANCO, AGENCIA, CONTA) VALUES ('BAC', '1', 2, '001', '1234', '99-1')");
        sql("UPDATE OR INSERT INTO EMPREGO_ANTERIOR (ID, CPF, EMPREGADOR) VALUES (902, '30303030303', 'Loja A')");
        sql("UPDATE OR INSERT INTO ENSINO_SUPERIOR (ID, CPF, CURSO) VALUES (903, '30303030303', 'Direito')");
        sql("UPDATE OR INSERT INTO TRABALHADOR_IDIOMA (ID, CPF, IDIOMA) VALUES (904, '30303030303', '2')");
        // Config rows for forms 3 to 7 exist only during this test. The finally block deletes ids
        // 911 to 915, so editableFieldListsOfEachKind still sees no form-5 field.
        String cfg = "UPDATE OR INSERT INTO ALTERACAO_CADASTRAL_CONFIG (ID, FORM, CAMPO, LABEL, EXIBIR) VALUES (?, ?, ?, ?, 'S')";
        sql(cfg, 911, 6, "AGENCIA", "Agência:");
        sql(cfg, 912, 7, "EMPREGADOR", "Empregador:");
        sql(cfg, 913, 3, "CURSO", "Curso superior:");
        sql(cfg, 914, 4, "CURSO", "Curso:");
        sql(cfg, 915, 5, "IDIOMA", "Idioma:");
        try {
            DependentePK dep = new DependentePK();
            dep.setEntidade("BAC");
            dep.setRegistro("1");
            dep.setItem((short) 3);
            // Each stored-record list starts with its key column (ITEM or ID) followed by the
            // configured field, so index 1 holds the configured column's current value.
            List<SolicitacaoAlteracaoCadastralRegistro> r = service.getDependenteRegistros(dep);
            assertEquals(List.of("ITEM", "NOME"), colunas(r));
            assertEquals("Filho Um", r.get(1).getValorAtual());
            TrabalhadorContaPK conta = new TrabalhadorContaPK();
            conta.setEntidade("BAC");
            conta.setRegistro("1");
            conta.setItem((short) 2);
            // get(1) is AGENCIA, which follows the ITEM key row.
            assertEquals("1234", service.getContaRegistros(conta).get(1).getValorAtual());
            assertEquals("Loja A", service.getEmpregoAnteriorRegistros(902).get(1).getValorAtual());
            assertEquals("Direito", service.getEnsinoSuperiorRegistros(903).get(1).getValorAtual());
            assertEquals("Excel", service.getCursoExtraRegistros(901).get(1).getValorAtual());
            // IDIOMA, stored as '2', comes back as a select-one menu, so its value is chosen from
            // options and not typed.
            r = service.getIdiomaRegistros(904);
            assertEquals(List.of("ID", "IDIOMA"), colunas(r));
            assertEquals(FilterInputType.SELECT_ONE_MENU, r.get(1).getInputType());

            // New-record lists have the same shape as stored ones: the key column, then the single
            // configured field of each form.
            assertEquals(List.of("ITEM", "AGENCIA"), colunas(service.getNovaConta(PK)));
            assertEquals(List.of("ID", "EMPREGADOR"), colunas(service.getNovoEmpregoAnterior(PK)));
            assertEquals(List.of("ID", "CURSO"), colunas(service.getNovoEnsinoSuperior(PK)));
            assertEquals(List.of("ID", "CURSO"), colunas(service.getNovoCursoExtracurricular(PK)));
            // Both flags are checked while forms 3 to 7 have displayed config rows.
            assertTrue(service.showFormacaoProfissional() && service.showTempoServicoAnterior());

            // The CPF-keyed entity lists return the rows inserted at the start of this test.
            assertEquals("Direito", service.getEnsinosSuperiores("30303030303").get(0).getCurso());
            assertEquals("Loja A", service.getEmpregoAnterior("30303030303").get(0).getEmpregador());
            assertEquals(1, service.getIdiomas("30303030303").size());
        } finally {
            sql("DELETE FROM ALTERACAO_CADASTRAL_CONFIG WHERE ID BETWEEN 911 AND 915");
        }
    }

    @Test
    void submitsBrowsesAndPrintsProtocol() throws Exception {
        Trabalhador t = new Trabalhador();
        t.setTrabalhadorPK(PK);
        SolicitacaoAlteracaoCadastral s = new SolicitacaoAlteracaoCadastral();
        s.setTrabalhador(t);
        s.setFormulario(DadoAlteravelFormulario.TRABALHADOR.getId());
        // A worker-form request with no registros is refused with SolicitacaoSipwebException.
        assertThrows(SolicitacaoSipwebException.class, () -> service.solicitarAlteracaoCadastral(s, false));
        // Takes row 0 (NOME) as the service built it and sets only valorNovo, giving a request
        // with one change.
        SolicitacaoAlteracaoCadastralRegistro reg = service.getTrabalhadorRegistros(PK).get(0);
        reg.setValorNovo("Trabalhador Um");
        s.setRegistrosList(List.of(reg));
        // false submits an ordinary request. negativeRequestWithDocumentIsStoredThenRemoved passes
        // true and gets a NEGATIVA request.
        service.solicitarAlteracaoCadastral(s, false);

        SolicitacaoAlteracaoCadastral lida = service.getSolicitacoes(PK, DadoAlteravelFormulario.TRABALHADOR).get(0);
        assertEquals(SipwebSolicitacaoSituacao.PENDENTE, lida.getSituacao());
        // getSolicitacaoRegistro looks up a request's stored rows by its id; the first row holds
        // the submitted valorNovo.
        assertEquals("Trabalhador Um", service.getSolicitacaoRegistro(lida.getId()).get(0).getValorNovo());
        // Date(0) is the epoch, so the window from then to now covers the request just made.
        assertTrue(service.existsSolicitacaoInPeriod(PK, new java.util.Date(0), new java.util.Date()));

        // The protocol PDF comes back as a File. Its extracted text has to contain the protocol
        // number, the worker's current name (not the requested one) and the entity's name.
        File pdf = service.getProtocoloAleracaoCadastralPdf(PK, lida.getProtocolo());
        try (PDDocument d = PDDocument.load(pdf)) {
            String texto = new PDFTextStripper().getText(d);
            assertTrue(texto.contains(lida.getProtocolo()) && texto.contains("Trabalhador 1") && texto.contains("Prefeitura BAC"));
        }
    }

    @Test
    void negativeRequestWithDocumentIsStoredThenRemoved() throws Exception {
        Trabalhador t = new Trabalhador();
        t.setTrabalhadorPK(PK);
        SolicitacaoAlteracaoCadastral s = new SolicitacaoAlteracaoCadastral();
        s.setTrabalhador(t);
        // This request names a form and carries an attached document, but no registros.
        s.setFormulario(DadoAlteravelFormulario.EMPREGO_ANTERIOR.getId());
        SolicitacaoAlteracaoCadastralDoc doc = new SolicitacaoAlteracaoCadastralDoc();
        doc.setDocumento("%PDF-1.4 carteira".getBytes());
        s.setDocumentosApresentados(List.of(doc));
        // true stores the request as NEGATIVA. It is accepted with no registros, whereas the
        // ordinary worker-form request without them was refused.
        service.solicitarAlteracaoCadastral(s, true);

        SolicitacaoAlteracaoCadastral lida = service.getSolicitacoes(PK, DadoAlteravelFormulario.EMPREGO_ANTERIOR).get(0);
        assertEquals(SipwebSolicitacaoSituacao.NEGATIVA, lida.getSituacao());
        // The attached bytes come back unchanged when looked up by the request's id.
        assertEquals("%PDF-1.4 carteira", new String(service.findDocumentosBySolicitacoaId(lida.getId()).get(0).getDocumento()));
        // Removes negative requests of the worker within a date window; epoch to now covers the
        // one just stored, so the listing afterwards is empty.
        service.removeSolicitacaoNegativa(PK, new java.util.Date(0), new java.util.Date());
        assertTrue(service.getSolicitacoes(PK, DadoAlteravelFormulario.EMPREGO_ANTERIOR).isEmpty());
        // With the seeded configuration, presented documents are reported as not allowed, even
        // though the request above was stored with one.
        assertFalse(service.permitirDocumentosApresentados());
    }

    @Test
    void formConfiguration() {
        // Dependents show because the seed has a displayed form-2 field. The bank account stays
        // hidden until a displayed CONTA config row exists.
        assertTrue(service.showDependentes());
        assertFalse(service.showContaBancaria());
        assertFalse(service.permitirFotoApresentada());
        AlteracaoCadastralConfig c = new AlteracaoCadastralConfig();
        c.setForm(DadoAlteravelFormulario.CONTA.getId());
        c.setCampo("AGENCIA");
        c.setExibir(true);
        // adicionarAlteracao stores the config with exibir true, and showContaBancaria then
        // reports true.
        service.adicionarAlteracao(c);
        assertTrue(service.showContaBancaria());
        assertTrue(service.findAllAlteracaoCadastralConfig().stream().anyMatch(x -> "AGENCIA".equals(x.getCampo())));
        // The same object, now with exibir false, goes through save, and the bank-account form is
        // hidden again.
        c.setExibir(false);
        service.save(List.of(c));
        assertFalse(service.showContaBancaria());
    }

    /**
     * Calls the getter named "get" plus the capitalized property (valueID "x" calls getX()) and
     * turns the result into a string; a null value becomes "null" and so matches no stored value.
     * A missing or failing getter fails the test with the property name as its message.
     */
    private static String id(Object opcao, String propriedade) {
        try {
            return String.valueOf(opcao.getClass().getMethod("get" + StringUtils.capitalize(propriedade)).invoke(opcao));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(propriedade, e);
        }
    }

    /** The one row of the column, a dropdown with its stored value among the option ids. */
    private static SolicitacaoAlteracaoCadastralRegistro dropdown(List<SolicitacaoAlteracaoCadastralRegistro> r, String coluna) {
        // Exactly one row has to carry the column; a missing or repeated column fails with the
        // column name as the message.
        List<SolicitacaoAlteracaoCadastralRegistro> x = r.stream().filter(g -> g.getColuna().equals(coluna)).collect(Collectors.toList());
        assertEquals(1, x.size(), coluna);
        SolicitacaoAlteracaoCadastralRegistro g = x.get(0);
        assertEquals(FilterInputType.SELECT_ONE_MENU, g.getInputType(), coluna);
        // Counts the options whose id, read through the row's valueID property, equals the current
        // value. For example, a stored "MG" has to match exactly one UF option.
        assertEquals(1, g.getValues().stream().filter(o -> id(o, g.getValueID()).equals(g.getValorAtual())).count(), coluna);
        return g;
    }

    @Test
    void dropdownsOfTheWorkerFormHoldTheStoredValue() throws Exception {
        TrabalhadorPK pk = new TrabalhadorPK("BAC", "2");
        // Second worker BAC/2, with its own CPF, so its coded values and language row stay apart
        // from BAC/1.
        SolicitacoesTestData.trabalhador("BAC", "2", "30303030304", null);
        // PAIS 105 has to exist for the stored PAIS_NASC '105' to be among the offered options.
        sql("UPDATE OR INSERT INTO PAIS (CODIGO, NOME) VALUES ('105', 'Brasil')");
        // Each configured coded column gets a value that has to appear among its options.
        // TELEFONE_COMERCIAL is set but not configured, so nothing checks it.
        sql("UPDATE TRABALHADOR SET UF = 'MG', SEXO = 'F', ESTADOCIVIL = '2', DEFICIENCIARAIS = 1, RACA = 8, PAIS_NASC = '105', UFRG = 'MG', UFCTPS = 'MG', "
                + "UFELEITOR = 'MG', CNH_UF = 'MG', DOCUMENTO_UF = 'MG', RN_UF = 'MG', CELULAR = '31999990000', TELEFONE_COMERCIAL = '3133330000' WHERE EMPRESA = 'BAC' AND REGISTRO = '2'");
        sql("UPDATE OR INSERT INTO TRABALHADOR_IDIOMA (ID, CPF, IDIOMA) VALUES (905, '30303030304', '2')");
        // The last entry, CELULAR, is configured like the others but is checked as plain text, not
        // as a dropdown.
        List<String> colunas = List.of("SEXO", "ESTADOCIVIL", "DEFICIENCIARAIS", "RACA", "PAIS_NASC", "UFRG", "UFCTPS", "UFELEITOR", "CNH_UF", "DOCUMENTO_UF", "RN_UF", "CELULAR");
        String cfg = "UPDATE OR INSERT INTO ALTERACAO_CADASTRAL_CONFIG (ID, FORM, CAMPO, LABEL, EXIBIR) VALUES (?, ?, ?, ?, 'S')";
        // Config ids run from 921, one per column and all on form 1. Twelve columns end at 932,
        // inside the 921–940 range that the finally block deletes.
        for (int i = 0; i < colunas.size(); i++) {
            sql(cfg, 921 + i, 1, colunas.get(i), colunas.get(i));
        }
        // Form-5 IDIOMA config at id 940, the top of the deleted range.
        sql(cfg, 940, 5, "IDIOMA", "Idioma:");
        try {
            List<SolicitacaoAlteracaoCadastralRegistro> r = service.getTrabalhadorRegistros(pk);
            // subList(0, 11) takes the first eleven columns, SEXO through RN_UF, and leaves out
            // CELULAR.
            for (String c : colunas.subList(0, 11)) {
                dropdown(r, c);
            }
            // CELULAR appears exactly once and holds the stored number as is.
            assertEquals(List.of("31999990000"), r.stream().filter(g -> g.getColuna().equals("CELULAR")).map(g -> g.getValorAtual()).collect(Collectors.toList()));
            dropdown(service.getIdiomaRegistros(905), "IDIOMA");

            // UF is configured by the seed (id 903), not here. The worker's 'MG' has to be one of
            // its options.
            SolicitacaoAlteracaoCadastralRegistro uf = dropdown(r, "UF");
            // The new value is taken the same way options are matched: the RJ constant's valueID
            // property as a string, which the stored request then holds as "RJ".
            uf.setValorNovo(id(UF.RJ, uf.getValueID()));
            Trabalhador t = new Trabalhador();
            t.setTrabalhadorPK(pk);
            SolicitacaoAlteracaoCadastral s = new SolicitacaoAlteracaoCadastral();
            s.setTrabalhador(t);
            s.setFormulario(DadoAlteravelFormulario.TRABALHADOR.getId());
            s.setRegistrosList(List.of(uf));
            // solicitarAlteracaoCadastral returns the saved request, and its id fetches back the
            // stored registros.
            assertEquals("RJ", service.getSolicitacaoRegistro(service.solicitarAlteracaoCadastral(s, false).getId()).get(0).getValorNovo());
        } finally {
            sql("DELETE FROM ALTERACAO_CADASTRAL_CONFIG WHERE ID BETWEEN 921 AND 940");
        }
    }

    @Test
    void dropdownsOfJoinedAndRenamedColumnsOnFourForms() {
        // Worker BAC/3 keeps these rows apart from workers 1 and 2.
        SolicitacoesTestData.trabalhador("BAC", "3", "30303030305", null);
        // The INSTRUCAO and PAIS rows supply the option ids that the stored '9' and '105' have to
        // match.
        sql("UPDATE OR INSERT INTO INSTRUCAO (CODIGO, NOME) VALUES ('9', 'Superior completo')");
        sql("UPDATE OR INSERT INTO PAIS (CODIGO, NOME) VALUES ('105', 'Brasil')");
        sql("UPDATE TRABALHADOR SET INSTRUCAO = '9' WHERE EMPRESA = 'BAC' AND REGISTRO = '3'");
        // The dependent, higher-education and previous-job rows each store a coded value; forms 2,
        // 3 and 7 are checked below.
        sql("UPDATE OR INSERT INTO DEPENDENTES (EMPRESA, REGISTRO, ITEM, NOME, LOCALNASCUF, ESTADOCIVIL) VALUES ('BAC', '3', 1, 'Filha', 'BA', '1')");
        sql("UPDATE OR INSERT INTO ENSINO_SUPERIOR (ID, CPF, CURSO, INSTRUCAO, PAIS_ORIGEM) VALUES (941, '30303030305', 'Letras', '9', '105')");
        sql("UPDATE OR INSERT INTO EMPREGO_ANTERIOR (ID, CPF, EMPREGADOR, UF) VALUES (942, '30303030305', 'Loja B', 'GO')");
        String cfg = "UPDATE OR INSERT INTO ALTERACAO_CADASTRAL_CONFIG (ID, FORM, CAMPO, LABEL, EXIBIR) VALUES (?, ?, ?, ?, 'S')";
        // Config ids 941–946 cover forms 1, 2, 3 and 7 and are deleted in the finally block. The
        // same numbers 941 and 942 also serve as ENSINO_SUPERIOR and EMPREGO_ANTERIOR ids, in
        // other tables.
        sql(cfg, 941, 1, "INSTRUCAO", "Instrução:");
        sql(cfg, 942, 2, "LOCALNASCUF", "UF:");
        sql(cfg, 943, 2, "ESTADOCIVIL", "Estado civil:");
        sql(cfg, 944, 3, "INSTRUCAO", "Grau:");
        sql(cfg, 945, 3, "PAIS_ORIGEM", "País:");
        sql(cfg, 946, 7, "UF", "UF:");
        try {
            assertEquals("9", dropdown(service.getTrabalhadorRegistros(new TrabalhadorPK("BAC", "3")), "INSTRUCAO").getValorAtual());
            DependentePK dep = new DependentePK();
            dep.setEntidade("BAC");
            dep.setRegistro("3");
            dep.setItem((short) 1);
            // One dependent list yields two dropdowns, and each has to hold the dependent's stored
            // code among its options.
            List<SolicitacaoAlteracaoCadastralRegistro> r = service.getDependenteRegistros(dep);
            assertEquals("BA", dropdown(r, "LOCALNASCUF").getValorAtual());
            assertEquals("1", dropdown(r, "ESTADOCIVIL").getValorAtual());
            r = service.getEnsinoSuperiorRegistros(941);
            assertEquals("9", dropdown(r, "INSTRUCAO").getValorAtual());
            assertEquals("105", dropdown(r, "PAIS_ORIGEM").getValorAtual());
            assertEquals("GO", dropdown(service.getEmpregoAnteriorRegistros(942), "UF").getValorAtual());
        } finally {
            sql("DELETE FROM ALTERACAO_CADASTRAL_CONFIG WHERE ID BETWEEN 941 AND 946");
        }
    }
}
