/*
 * Tests the payroll-deduction margin service on top of the payslip fixture: margem adds a margin
 * event and a loan, and each test uses its own employer code and reference. Issued margins are
 * records keyed by an authentication code, which can be looked up, marked as verified and limited
 * by a parameter. PDFs are checked for amounts with comma decimals. Two entity names switch the
 * rules applied to a health-plan deduction and to event 789.
 */
package br.com.zalleto.sipweb.impl;

import static br.com.zalleto.sipweb.TestDb.sql;
import static br.com.zalleto.sipweb.impl.ReportsTestData.holerite;
import static br.com.zalleto.sipweb.impl.ReportsTestData.movimento;
import static br.com.zalleto.sipweb.impl.ReportsTestData.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.CtrlMargemConsignavel;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.vo.EntidadeMinVo;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.api.MargemConsignavelAnaliticoService;
import br.com.zalleto.sipweb.api.MargemConsignavelService;
import br.com.zalleto.sipweb.util.MargemConsignavelBuilder;
import org.junit.jupiter.api.Test;

class MargemConsignavelServiceImplTest {

    private final MargemConsignavelService service = SipwebContainer.lookup(MargemConsignavelServiceImpl.class);

    /** Ceiling event 900 (margin 900 at 30%) and a bank loan of 200 (consignment class 14). */
    static Trabalhador margem(String emp, int ref) {
        // Starts from the payslip fixture, so salary, INSS and net rows exist beside the two extra
        // events. The returned worker carries only the key and the name.
        holerite(emp, ref);
        sql("INSERT INTO EVENTOS (EMPRESA, CODIGO, NOME, NATUREZA, CLASSIFICACAO) VALUES (?, '900', 'Margem', 'B', '10')", emp);
        sql("INSERT INTO EVENTOS (EMPRESA, CODIGO, NOME, NATUREZA, CLASSIFICACAO) VALUES (?, '700', 'Empréstimo Banco', 'D', '14')", emp);
        movimento(emp, ref, "900", 30.0, 900.0);
        movimento(emp, ref, "700", 1.0, 200.0);
        Trabalhador t = new Trabalhador();
        t.setTrabalhadorPK(new TrabalhadorPK(emp, "1"));
        t.setNome("Ana Souza");
        return t;
    }

    @Test
    void issuesOnceChecksAndRegistersMargin() throws Exception {
        // The available margin is 900 minus the 200 loan, which is 700. A second call with true
        // returns the same authentication code, so the margin issued before is returned again
        // rather than a new one.
        Trabalhador t = margem("M01", 201);
        CtrlMargemConsignavel m = service.getMargemConsignavel(t, false);
        assertEquals(700.0, m.getDisponivel());
        assertEquals(200.0, m.getTotalConsignado());
        assertEquals(m.getAutenticacao(), service.getMargemConsignavel(t, true).getAutenticacao());

        // Lookup by authentication code also takes a client address string. An unknown code
        // returns null, while registering an unknown code throws BusinessException.
        assertEquals(900.0, service.getMargemConsignavel(m.getAutenticacao(), "127.0.0.1").getMargemConsignavel());
        assertNull(service.getMargemConsignavel("NAO-EXISTE", "127.0.0.1"));
        service.registerMargemConsignavel(m.getAutenticacao());
        assertTrue(service.getMargemConsignavel(m.getAutenticacao(), "127.0.0.1").getVerificada());
        assertThrows(BusinessException.class, () -> service.registerMargemConsignavel("NAO-EXISTE"));

        // Parameter row 2 with LIMITAR_MARGEM_CONSIGNAVEL set to 'S' makes a further issue request
        // for this worker fail. The row is deleted in finally so later tests are unaffected.
        sql("INSERT INTO SIPWEB_PARAMETROS (ID, LIMITAR_MARGEM_CONSIGNAVEL) VALUES (2, 'S')");
        try {
            assertThrows(BusinessException.class, () -> service.getMargemConsignavel(t, true));
        } finally {
            sql("DELETE FROM SIPWEB_PARAMETROS WHERE ID = 2");
        }
    }

    @Test
    void marginPdfWithOptionalConsignmentsAndAgreements() throws Exception {
        Trabalhador t = margem("M02", 202);
        // The bank name passed in is printed as given. Amounts use comma decimals, and both the
        // loan line and the 700 available appear.
        String pdf = text(service.getRelatorioMargemConsignavel(new EntidadeMinVo("M02", "Prefeitura M02", "1"), t, "Banco do Povo"));
        assertTrue(pdf.contains("Banco do Povo") && pdf.contains("700 - Empréstimo Banco: 200,00") && pdf.contains("Disponível: 700,00"), pdf);

        // Agreements are filtered by DISPONIVEL_SIPWEB: of two agreements only the one flagged 'S'
        // is returned, with its bank looked up by code.
        sql("INSERT INTO BANCOS (CODIGO, NOME) VALUES ('M02', 'Banco do Povo')");
        sql("INSERT INTO CONVENIOS (EMPRESA, CODIGO, BANCO, DISPONIVEL_SIPWEB) VALUES ('M02', '1', 'M02', 'S')");
        sql("INSERT INTO CONVENIOS (EMPRESA, CODIGO, BANCO, DISPONIVEL_SIPWEB) VALUES ('M02', '2', 'M02', 'N')");
        assertEquals("Banco do Povo", service.getConvenios("M02").get(0).getBanco().getNome());
        assertEquals(1, service.getConvenios("M02").size());
    }

    @Test
    void customerRulesOnMarginPdf() throws Exception {
        Trabalhador t = margem("M04", 204);
        // Adds a health-plan deduction of 150 and event 789 worth 450. Under the first entity name
        // the 150 is listed as a discount and the available margin stays 700. Under the second,
        // the available margin becomes 450, event 789's value, and the health-plan line and its
        // discount are gone.
        sql("INSERT INTO EVENTOS (EMPRESA, CODIGO, NOME, NATUREZA, CLASSIFICACAO) VALUES ('M04', '804', 'Plano de Saúde', 'D', '05')");
        sql("INSERT INTO EVENTOS (EMPRESA, CODIGO, NOME, NATUREZA, CLASSIFICACAO) VALUES ('M04', '789', 'Margem Livre', 'B', '10')");
        movimento("M04", 204, "804", 1.0, 150.0);
        movimento("M04", 204, "789", 1.0, 450.0);
        String prudente = text(service.getRelatorioMargemConsignavel(new EntidadeMinVo("M04", "Câmara Municipal de Presidente Prudente", "1"), t, "Banco"));
        assertTrue(prudente.contains("804 - Plano de Saúde: 150,00") && prudente.contains("Desconto: 150,00") && prudente.contains("Disponível: 700,00"), prudente);
        String casimiro = text(service.getRelatorioMargemConsignavel(new EntidadeMinVo("M04", "Prefeitura Municipal de Casimiro de Abreu", "1"), t, "Banco"));
        assertTrue(casimiro.contains("Disponível: 450,00") && casimiro.contains("Desconto: 0,00") && !casimiro.contains("804 - Plano"), casimiro);
    }

    @Test
    void analyticMarginPdf() throws Exception {
        margem("M03", 203);
        // Complement rows link 001 and 500 to margin event 900 for M03, and the fixed-event row
        // assigns event 900 to worker 1. The M09 row belongs to another employer and must not show
        // up in this report.
        sql("INSERT INTO BASES_COMPL_EVENTO (EMPRESA, EVENTO_PRINCIPAL, EVENTO_COMPL) VALUES ('M03', '900', '001')");
        sql("INSERT INTO BASES_COMPL_EVENTO (EMPRESA, EVENTO_PRINCIPAL, EVENTO_COMPL) VALUES ('M03', '900', '500')");
        sql("INSERT INTO BASES_COMPL_EVENTO (EMPRESA, EVENTO_PRINCIPAL, EVENTO_COMPL) VALUES ('M09', '900', '500')");
        sql("INSERT INTO EVENTO_FIXO (ID, EMPRESA, REGISTRO, EVENTO) VALUES (203, 'M03', '1', '900')");
        MargemConsignavelAnaliticoService analitico = SipwebContainer.lookup(MargemConsignavelAnaliticoServiceImpl.class);
        String pdf = text(analitico.getRelatorio(new EntidadeMinVo("M03", "Prefeitura M03", "1"), new TrabalhadorPK("M03", "1")));
        // This report is filled without the pt-BR locale: the separators are the JVM's.
        assertTrue(pdf.matches("(?s).*Disponível: 700.00\\R.*001 - Salário: 3.000.00\\R.*700 - Empréstimo Banco: 200.00\\R.*"), pdf);
        // Splitting on the INSS line and counting the pieces checks that the line appears exactly
        // once, so the M09 complement row adds no second copy.
        assertEquals(1, pdf.split("500 - INSS: 300").length - 1, pdf);
    }

    @Test
    void builderFillsDefaults() {
        // build rounds disponivel to two decimals, 10.456 giving 10.46, and fills in an
        // authentication code and a timestamp when none is set.
        CtrlMargemConsignavel m = new MargemConsignavelBuilder().disponivel(10.456).margemConsignavel(20.0).build();
        assertEquals(10.46, m.getDisponivel());
        assertTrue(m.getAutenticacao() != null && m.getDatahora() != null);
    }
}
