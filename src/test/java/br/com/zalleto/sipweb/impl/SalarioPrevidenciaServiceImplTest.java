/*
 * Checks the pension-salary listing and its PDF for one worker. seed builds a payslip through
 * ReportsTestData.holerite, sets whether the entity reports the employer share separately, and
 * fills the pension fields of BASES. Each test uses its own entity and reference code, P01/301 and
 * P02/302, so the rows do not clash in the shared database.
 */
package br.com.zalleto.sipweb.impl;

import static br.com.zalleto.sipweb.TestDb.sql;
import static br.com.zalleto.sipweb.impl.ReportsTestData.holerite;
import static br.com.zalleto.sipweb.impl.ReportsTestData.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.api.SalarioPrevidenciaService;
import br.com.zalleto.sipweb.vo.ContratoVo;
import br.com.zalleto.sipweb.vo.SalarioPrevidenciaVo;
import java.util.List;
import org.junit.jupiter.api.Test;

class SalarioPrevidenciaServiceImplTest {

    private final SalarioPrevidenciaService service = SipwebContainer.lookup(SalarioPrevidenciaServiceImpl.class);

    /**
     * Returns a Trabalhador that is only built in memory with key and name; the database rows come
     * from holerite.
     */
    private Trabalhador seed(String emp, int ref, String patronalSeparado) {
        holerite(emp, ref);
        sql("UPDATE EMPRESA SET PATRONAL_SEPARADO = ? WHERE CODIGO = ?", patronalSeparado, emp);
        // 3000 monthly base, 330 contribution, 2500 insured base and 600 employer total are the
        // figures the list and the PDFs are checked against.
        sql("UPDATE BASES SET BASE_PREV_MES = 3000, BASE_PREV_FERIAS = 0, VALORPREVIDENCIAMES = 330, VALOR_PREV_13 = 0, BASE_PREV_SEGURADO = 2500, TOTAL_PATRONAL = 600 WHERE EMPRESA = ?", emp);
        Trabalhador t = new Trabalhador();
        t.setTrabalhadorPK(new TrabalhadorPK(emp, "1"));
        t.setNome("Ana Souza");
        return t;
    }

    @Test
    void listAndPdfWithJointEmployerShare() throws Exception {
        Trabalhador t = seed("P01", 301, "N");
        // Two 2010 history rows are added, but the list still holds a single entry, so
        // getSalariosPrevidenciasVo returns only the month from BASES.
        sql("INSERT INTO RPPS_HISTORICO_FINANCEIRO (ID, EMPRESA, REGISTRO, ANO, MES, SALARIO_MENSAL, CONTRIBUICAO_MENSAL, CONTRIBUICAO_13, TOTAL_PATRONAL) VALUES (3011, 'P01', '1', '2010', '01', 900, 99, 0, 180)");
        sql("INSERT INTO RPPS_HISTORICO_FINANCEIRO (ID, EMPRESA, REGISTRO, ANO, MES, SALARIO_MENSAL, CONTRIBUICAO_MENSAL, CONTRIBUICAO_13, TOTAL_PATRONAL) VALUES (3012, 'P01', '1', '2010', '02', 900, 99, 0, 180)");
        List<SalarioPrevidenciaVo> list = service.getSalariosPrevidenciasVo(t.getTrabalhadorPK());
        assertEquals(1, list.size());
        assertEquals(3000.0, list.get(0).getBase());
        assertEquals(330.0, list.get(0).getContribuicao());
        String pdf = text(service.getRelatorioSalariosPrevidencia(t, new ContratoVo(t.getTrabalhadorPK())));
        // Values print as Java doubles, for example "330.0". With PATRONAL_SEPARADO "N" the text
        // must not mention "separados".
        assertTrue(pdf.contains("03/2024") && pdf.contains("330.0") && !pdf.contains("separados"), pdf);
    }

    @Test
    void pdfWithSeparateEmployerShare() throws Exception {
        Trabalhador t = seed("P02", 302, "S");
        String pdf = text(service.getRelatorioSalariosPrevidencia(t, new ContratoVo(t.getTrabalhadorPK())));
        // With PATRONAL_SEPARADO "S" the PDF mentions "separados", shows the 2500.0 insured base
        // and prints the entity name that holerite builds from its code.
        assertTrue(pdf.contains("separados") && pdf.contains("2500.0") && pdf.contains("Prefeitura P02"), pdf);
    }
}
