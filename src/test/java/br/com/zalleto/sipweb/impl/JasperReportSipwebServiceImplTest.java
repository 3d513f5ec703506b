/*
 * Covers the ways the Jasper report service picks a template: by file name with a data list, by
 * name as bytes, by TipoLayout without data, and by a layout stored through
 * CadastroLayoutWebService, which takes precedence over the bundled template until it is removed.
 * It also checks that applyPatchs rewrites the expression language of a stored time-card layout.
 * Parameters are plain maps, and templates are read from the test classpath.
 */
package br.com.zalleto.sipweb.impl;

import static br.com.zalleto.sipweb.impl.ReportsTestData.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalleto.sip.persistence.entity.LayoutRelatorio;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.vo.EntidadeMinVo;
import br.com.zalleto.sip.persistence.vo.MovimentacaoMargemConsignavelVO;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.api.CadastroLayoutWebService;
import br.com.zalleto.sipweb.api.CadastroLayoutWebService.TipoLayout;
import br.com.zalleto.sipweb.api.JasperReportSipwebService;
import br.com.zalleto.sipweb.vo.HistoricoFgtsVo;
import br.com.zalleto.vo.CodigoDescricaoValorVO;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class JasperReportSipwebServiceImplTest {

    private final JasperReportSipwebService service = SipwebContainer.lookup(JasperReportSipwebServiceImpl.class);
    private final CadastroLayoutWebService layouts = SipwebContainer.lookup(CadastroLayoutWebServiceImpl.class);
    /**
     * A one-row data source shared by the FGTS renders; its values are asserted back from the
     * rendered text.
     */
    private final List<HistoricoFgtsVo> fgts = List.of(new HistoricoFgtsVo("01/2024", 1000.0, 80.0));

    /**
     * Reads a classpath resource fully into memory. It is package-private and static so
     * HoleriteServiceImplTest can reuse it. A missing resource gives a null stream and so a
     * NullPointerException.
     */
    static byte[] template(String name) throws Exception {
        return JasperReportSipwebServiceImplTest.class.getClassLoader().getResourceAsStream(name).readAllBytes();
    }

    /**
     * The FGTS template prints the employer from EMPRESA, which is why "Prefeitura Teste" is
     * asserted, and also receives the worker as CONTRATO. A fresh map on each call keeps changes
     * made during one render out of the next.
     */
    private Map<String, Object> fgtsParams() {
        Map<String, Object> p = new HashMap<>();
        p.put("EMPRESA", new EntidadeMinVo("A00", "Prefeitura Teste", "1"));
        Trabalhador t = new Trabalhador();
        t.setNome("Ana");
        p.put("CONTRATO", t);
        return p;
    }

    @Test
    void byNameWithDataAndAsBytes() throws Exception {
        // The name with the .jrxml extension selects the bundled template; getByteRelatorio is
        // given the same name without the extension.
        String pdf = text(service.getRelatorio("HistoricoFgts.jrxml", fgtsParams(), fgts));
        assertTrue(pdf.contains("01/2024") && pdf.contains("80.0") && pdf.contains("Prefeitura Teste"), pdf);
        assertTrue(text(service.getByteRelatorio("HistoricoFgts", fgtsParams(), fgts)).contains("1000.0"));
    }

    @Test
    void byLayoutTypeOrNameWithoutData() throws Exception {
        MovimentacaoMargemConsignavelVO mov = MovimentacaoMargemConsignavelVO.builder()
                .remuneracoesBasicas(List.of(CodigoDescricaoValorVO.builder().codigo("001").descricao("Salário").valor(BigDecimal.TEN).build()))
                .consignacoesCompulsorias(List.of()).consignacoesFacultativas(List.of()).build();
        // Only MOVIMENTACAO is passed, with no data list; the template takes its lines from the
        // value object's lists, the empty ones included.
        Map<String, Object> p = new HashMap<>(Map.of("MOVIMENTACAO", mov));
        // The same template is reached through the layout type and through its file name, and both
        // render code, description and value as "001 - Salário: 10".
        assertTrue(text(service.getRelatorio(TipoLayout.MARGEM_CONSIGNAVEL_ANALITICO_MOVIMENTOS, p)).contains("001 - Salário: 10"));
        assertTrue(text(service.getRelatorio("MargemConsignavelAnaliticoMovimentos.jrxml", p)).contains("001 - Salário: 10"));
    }

    @Test
    void storedLayoutReplacesTemplateUntilRemoved() throws Exception {
        LayoutRelatorio l = new LayoutRelatorio();
        l.setForm(TipoLayout.HOLERITE.getId());
        // The FGTS template is stored under HOLERITE so the output proves that the stored bytes
        // were rendered rather than the bundled payslip.
        l.setLayout(template("HistoricoFgts.jrxml"));
        layouts.save(l);
        assertEquals(1, layouts.getLayouts(TipoLayout.HOLERITE).size());
        assertTrue(text(service.getRelatorio(TipoLayout.HOLERITE, fgtsParams(), fgts)).contains("Histórico de FGTS"));

        // After removal getLayout returns null, so later renders fall back to the bundled
        // template.
        layouts.remove(TipoLayout.HOLERITE);
        assertNull(layouts.getLayout(TipoLayout.HOLERITE));
    }

    @Test
    void patchesStoredPontoCardLayouts() throws Exception {
        LayoutRelatorio l = new LayoutRelatorio();
        l.setForm(TipoLayout.CARTAO_PONTO.getId());
        // Stores a time-card layout that declares the groovy expression language; applyPatchs must
        // rewrite it to java and leave no groovy mention in the saved bytes.
        l.setLayout(new String(template("HistoricoFgts.jrxml"), "UTF-8").replace("<jasperReport ", "<jasperReport language=\"groovy\" ").getBytes("UTF-8"));
        layouts.save(l);
        layouts.applyPatchs();
        String stored = new String(layouts.getLayout(TipoLayout.CARTAO_PONTO).getLayout(), "UTF-8");
        assertTrue(stored.contains("language=\"java\"") && !stored.contains("groovy"));
    }
}
