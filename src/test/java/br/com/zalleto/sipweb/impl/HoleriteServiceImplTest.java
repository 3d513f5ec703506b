/*
 * Exercises the payslip service end to end against the test database. Each test seeds its own
 * employer code (H01 to H06) through ReportsTestData.holerite with its own reference id, which
 * keeps each test's rows apart. Each test then reads months, payslip data, PDFs, financial records
 * and web service feeds back from HoleriteService. PDF output is turned into text with
 * ReportsTestData.text and its images are counted with images, so the checks are substring matches
 * on rendered output. Rows that change global behaviour, such as SIPWEB_PARAMETROS and a saved
 * HOLERITE layout, are removed in finally blocks so other tests see the defaults again.
 */
package br.com.zalleto.sipweb.impl;

import static br.com.zalleto.sipweb.TestDb.sql;
import static br.com.zalleto.sipweb.impl.ReportsTestData.holerite;
import static br.com.zalleto.sipweb.impl.ReportsTestData.images;
import static br.com.zalleto.sipweb.impl.ReportsTestData.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalleto.filter.model.FilterEntity;
import br.com.zalleto.filter.model.FilterModel;
import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.LayoutRelatorio;
import br.com.zalleto.sip.persistence.entity.Referencia;
import br.com.zalleto.sip.persistence.entity.ReferenciaTipo;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.api.CadastroLayoutWebService;
import br.com.zalleto.sipweb.api.CadastroLayoutWebService.TipoLayout;
import br.com.zalleto.sipweb.api.HoleriteService;
import br.com.zalleto.sipweb.vo.FichaFinanceiraEventoVo;
import br.com.zalleto.sipweb.vo.HoleriteVo;
import br.com.zalleto.sipweb.vo.ReferenciaMesVo;
import br.com.zalleto.sipweb.vo.ws.FichaFinanceiraWebserviceVo;
import br.com.zalleto.sipweb.vo.ws.HoleriteWsVo;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class HoleriteServiceImplTest {

    /**
     * Both services come from SipwebContainer.lookup of the implementation classes; the layout
     * service is used only to store and remove a custom payslip layout.
     */
    private final HoleriteService service = SipwebContainer.lookup(HoleriteServiceImpl.class);
    private final CadastroLayoutWebService layouts = SipwebContainer.lookup(CadastroLayoutWebServiceImpl.class);

    /**
     * Parses an ISO calendar date such as "2024-03-01" into a java.util.Date in the JVM's default
     * time zone; a ParseException is passed through, so callers declare throws Exception.
     */
    private static java.util.Date d(String s) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(s);
    }

    /**
     * Builds a worker with only its key set, to the given employer code and registration "1",
     * which is the registration the seeded payslip data uses.
     */
    private Trabalhador trabalhador(String emp) {
        Trabalhador t = new Trabalhador();
        t.setTrabalhadorPK(new TrabalhadorPK(emp, "1"));
        return t;
    }

    @Test
    void monthAndTypePickers() {
        // The payslip seeded for reference 101 falls in March, so exactly one month, "03", comes
        // back, and its first reference type is "1".
        holerite("H01", 101);
        List<ReferenciaMesVo> meses = service.getMeses(new TrabalhadorPK("H01", "1"));
        assertEquals(1, meses.size());
        assertEquals("03", meses.get(0).getMes());
        assertEquals("1", service.getTiposReferencias(new TrabalhadorPK("H01", "1"), meses.get(0)).get(0).getTipo());
    }

    @Test
    void payslipDataPlainAndByUnit() throws Exception {
        holerite("H02", 102);
        // getReferencia takes employer, month, year and type as strings, in that order; the result
        // feeds getHolerite.
        Referencia ref = service.getReferencia("H02", "03", "2024", "1");
        // A null unit argument gives the whole payslip: two events, net 2700, the position as code
        // - name, and a message joining the payslip text and the sick-days count with " / ".
        HoleriteVo h = service.getHolerite(ref, trabalhador("H02"), null);
        assertEquals("03/2024", h.getMes());
        assertEquals(2, h.getEventos().size());
        assertEquals(2700.0, h.getBases().getLiquido());
        assertEquals("C1 - Escriturário", h.getCargo());
        assertEquals("Bom trabalho / Dias Doença: 2", h.getMensagem());

        // Seeds unit 7 with apportioned bases and one apportioned movement for the same employer,
        // registration and reference 102. Passing 7 to getHolerite then gives net 900, a single
        // event and "7 - Posto" as the unit, all from these rows.
        sql("INSERT INTO UNIDADE (CODIGO, NOMEUNIDADE) VALUES ('7', 'Posto')");
        sql("INSERT INTO BASES_RATEIO (ID, EMPRESA, REGISTRO, REFERENCIA, DEPDESPESA, TOTAL_PROVENTOS, TOTAL_DESCONTOS, LIQUIDO) VALUES (1, 'H02', '1', 102, '7', 1000, 100, 900)");
        sql("INSERT INTO MOVIMENTO_RATEIO (ID, EMPRESA, REGISTRO, REFERENCIA, DEPDESPESA, EVENTO, QTDE, VALOR) VALUES (1, 'H02', '1', 102, '7', '001', 10, 1000)");
        HoleriteVo r = service.getHolerite(ref, trabalhador("H02"), 7);
        assertEquals(900.0, r.getBases().getLiquido());
        assertEquals(1, r.getEventos().size());
        assertEquals("7 - Posto", r.getUnidade());
        // A registration with no payroll rows for the reference makes getHolerite return null
        // rather than throw.
        Trabalhador semFolha = new Trabalhador();
        semFolha.setTrabalhadorPK(new TrabalhadorPK("H02", "9"));
        assertNull(service.getHolerite(ref, semFolha, null));
    }

    @Test
    void payslipPdfWithMarginAndQrCode() throws Exception {
        holerite("H03", 103);
        // Adds event 900 with nature 'B' and a movement of 900, which the full render prints as
        // "Disponível: 900.0".
        sql("INSERT INTO EVENTOS (EMPRESA, CODIGO, NOME, NATUREZA, CLASSIFICACAO) VALUES ('H03', '900', 'Margem', 'B', '10')");
        ReportsTestData.movimento("H03", 103, "900", 30.0, 900.0);
        // One acquisition period and one enjoyment row with 30 paid days and both 'N' flags; the
        // PDF prints them as the period line and the "Dias Pagto: 30 (Apenas Abono: Não)" line.
        sql("INSERT INTO FERIAS (EMPRESA, REGISTRO, ITEM, AQUISINI, AQUISFIM) VALUES ('H03', '1', 1, '2023-01-01', '2023-12-31')");
        sql("INSERT INTO MOVTOFERIAS (EMPRESA, REGISTRO, ITEM, FERIAS, GOZOINI, GOZOFIM, PAGTODIAS, APENAS_ABONO, APENAS_TERCO) VALUES ('H03', '1', 1, 1, '2024-03-04', '2024-04-02', 30, 'N', 'N')");
        // Parameter row 1 turns on the QR code, the web server address and the vacation lines. It
        // is deleted in finally so that the plain render below, and other tests, run without it.
        sql("INSERT INTO SIPWEB_PARAMETROS (ID, HOLERITE_QRCODE, ENDERECO_SERVIDOR_WEB, EXIBIR_GOZO_FERIAS) VALUES (1, 'S', 'http://localhost/sipweb', 'S')");
        try {
            OutputStream out = service.getRelatorioHolerite(new TrabalhadorPK("H03", "1"), 103, true, true);
            String pdf = text(out);
            assertTrue(pdf.contains("Ana Souza") && pdf.contains("Ref. salarial: S1 - Nível I  Valor: 3000") && pdf.contains("2700.0") && pdf.contains("Disponível: 900.0")
                    && pdf.contains("Periodo Aquisitivo: 01/01/2023 a 31/12/2023") && pdf.contains("Gozo de Ferias /Dias Pagto: 30 (Apenas Abono: Não)"), pdf);
            // With both flags true exactly one image is embedded; the render with both flags false
            // has none.
            assertEquals(1, images(out));
        } finally {
            sql("DELETE FROM SIPWEB_PARAMETROS WHERE ID = 1");
        }
        // With both flags false and no parameter row, the PDF keeps the net 2700.0 but shows no
        // margin text.
        OutputStream plainOut = service.getRelatorioHolerite(new TrabalhadorPK("H03", "1"), 103, false, false);
        String plain = text(plainOut);
        assertTrue(plain.contains("2700.0") && !plain.contains("Margem consignável"), plain);
        assertEquals(0, images(plainOut));

        LayoutRelatorio l = new LayoutRelatorio();
        l.setForm(TipoLayout.HOLERITE.getId());
        // Stores a copy of the bundled Holerite.jrxml with one label literal changed, so the next
        // render proves that the stored HOLERITE layout is used instead of the bundled one.
        l.setLayout(new String(JasperReportSipwebServiceImplTest.template("Holerite.jrxml"), "UTF-8").replace("\"Ref. salarial: \"", "\"Layout salvo: \"").getBytes("UTF-8"));
        layouts.save(l);
        try {
            String stored = text(service.getRelatorioHolerite(new TrabalhadorPK("H03", "1"), 103, false, false));
            assertTrue(stored.contains("Layout salvo: S1 - Nível I") && stored.contains("2700.0"), stored);
        } finally {
            // Removing the layout in finally brings back the bundled template for other tests.
            layouts.remove(TipoLayout.HOLERITE);
        }
        // A registration without payroll for reference 103 makes the PDF call throw a
        // BusinessException whose message starts with a fixed prefix.
        BusinessException e = assertThrows(BusinessException.class, () -> service.getRelatorioHolerite(new TrabalhadorPK("H03", "9"), 103, false, false));
        assertTrue(e.getMessage().startsWith("Não foi possível gerar o holerite"));
    }

    @Test
    void batchPayslipPdf() throws Exception {
        holerite("H04", 104);
        FilterEntity fe = new FilterEntity();
        // The filter query is JPQL selecting reference and worker pairs through Bases, bound by
        // the default parameter entidadeCodigo. The added FilterModel narrows the result to
        // division D1, so the seeded worker must be in D1 for the name check to pass.
        fe.setQuery("SELECT r AS referencia, t AS trabalhador FROM Bases b JOIN b.referencia r JOIN b.trabalhador t WHERE t.trabalhadorPK.entidade = :entidadeCodigo");
        fe.getDefaultParameters().put("entidadeCodigo", "H04");
        fe.getModels().add(new FilterModel("t.divisaoCodigo", "=", "divisao", "D1"));
        // getHolerites takes a parameter map: either a period start, end and reference type, as
        // here, or an explicit REFERENCIA_LIST, as below, with FILTER_ENTITY present in both.
        Map<String, Object> p = new HashMap<>();
        p.put("FILTER_ENTITY", fe);
        p.put("PERIODO_INICIO", d("2024-01-01"));
        p.put("PERIODO_TERMINO", d("2024-12-31"));
        p.put("REFERENCIA_TIPO", ReferenciaTipo.FOLHA_MENSAL);
        String pdf = text(service.getHolerites(p));
        assertTrue(pdf.contains("Ana Souza") && pdf.contains("2700.0"), pdf);

        // Same filter, but the reference is given directly as a one-element list instead of a date
        // range.
        Map<String, Object> porReferencia = new HashMap<>();
        porReferencia.put("FILTER_ENTITY", fe);
        porReferencia.put("REFERENCIA_LIST", List.of(service.getReferencia("H04", "03", "2024", "1")));
        assertTrue(text(service.getHolerites(porReferencia)).contains("Ana Souza"));
    }

    @Test
    void financialRecordListAndPdfAndFgtsHistory() throws Exception {
        holerite("H05", 105);
        Trabalhador t = trabalhador("H05");
        // For 2024 the financial record has five rows; code 3000 carries the net 2700 and the
        // month name in Portuguese.
        List<FichaFinanceiraEventoVo> ficha = service.getFichaFinanceira(t, d("2024-01-01"), d("2024-12-31"));
        assertEquals(5, ficha.size());
        FichaFinanceiraEventoVo liquido = ficha.stream().filter(f -> f.getCodEvento().equals("3000")).findFirst().get();
        assertEquals(2700.0, liquido.getValor());
        assertEquals("Março", liquido.getNomeMes());

        // UPDATE OR INSERT makes sure a December 2024 MES row exists without a duplicate-key
        // failure. A 13th-salary closing reference 1051 with one movement of 1500 on event 001 is
        // then added.
        sql("UPDATE OR INSERT INTO MES (ANO, MES) VALUES ('2024', '12')");
        ReportsTestData.referencia("H05", 1051, ReferenciaTipo.FECHAMENTO_13.getCodigo(), "2024", "12");
        ReportsTestData.movimento("H05", 1051, "001", 30.0, 1500.0);
        List<FichaFinanceiraEventoVo> com13 = service.getFichaFinanceira(t, d("2024-01-01"), d("2024-12-31"));
        // The 13th-salary reference adds two rows under month "13", named "13º Salário (12)":
        // event 001 with 1500 and event 500 with a null value, so the count goes from 5 to 7.
        assertEquals(7, com13.size());
        assertTrue(com13.stream().anyMatch(f -> f.getCodEvento().equals("001") && f.getMes().equals("13") && f.getNomeMes().equals("13º Salário (12)") && f.getValor() == 1500.0));
        assertTrue(com13.stream().anyMatch(f -> f.getCodEvento().equals("500") && f.getMes().equals("13") && f.getValor() == null));

        // The PDF must carry the proventos total caption, the event name and the "03/2024" month
        // label.
        String pdf = text(service.getRelatorioFichaFinanceira(t.getTrabalhadorPK(), d("2024-01-01"), d("2024-12-31"), true));
        assertTrue(pdf.contains("TOTAL DE PROVENTOS") && pdf.contains("Horas extras") && pdf.contains("03/2024"), pdf);

        // The FGTS history lists the seeded month with the value 240.0.
        String fgts = text(service.getRelatorioHistoricoFgts(t.getTrabalhadorPK(), d("2024-01-01"), d("2024-12-31")));
        assertTrue(fgts.contains("03/2024") && fgts.contains("240.0"), fgts);
    }

    @Test
    void webServiceFeeds() throws Exception {
        holerite("H06", 106);
        // One page of web service data exists for H06 in March 2024 on the monthly payroll. The
        // fetched page 1 reaches the net 2700 through entity, references, workers and payslip.
        assertEquals(1, service.getFichaFinanceiraPaginas("H06", "2024", "03", ReferenciaTipo.FOLHA_MENSAL));
        FichaFinanceiraWebserviceVo ficha = service.getFichaFinanceiraWebservice("H06", "2024", "03", ReferenciaTipo.FOLHA_MENSAL, 1);
        assertEquals(2700.0, ficha.getEntidade().getReferencias().get(0).getTrabalhadoresList().get(0).getHoleriteVo().getBases().getLiquido());

        // Two overloads of geHoleriteWsVo are exercised, one ending with an int and a short and
        // one ending with a fifth string. Both return the seeded March payslip, with its two
        // events and the entity address joined as street, number - district.
        List<HoleriteWsVo> porMatricula = service.geHoleriteWsVo("H06", "03", "2024", "1", 10, (short) 1);
        assertEquals("Rua A, 10 - Centro", porMatricula.get(0).getEnderecoEntidade());
        assertEquals(2, porMatricula.get(0).getEventos().getEventos().size());
        assertEquals("Ana Souza", service.geHoleriteWsVo("H06", "03", "2024", "1", "1").get(0).getTrabalhadorWebserviceMiniVo().getNome());
        // For April, where nothing was seeded, the call throws BusinessException instead of
        // returning an empty list.
        assertThrows(BusinessException.class, () -> service.geHoleriteWsVo("H06", "04", "2024", "1", "1"));
    }
}
