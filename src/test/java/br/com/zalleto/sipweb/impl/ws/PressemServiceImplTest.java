/*
 * Tests the servant export service. For an entity, month, year and reference type it returns one
 * page of servants with their personal data, schooling level, dependants, payroll movements,
 * employer contribution base and leaves. The reference must exist, and the page size is capped at
 * 50. The second test seeds three workers in one reference. Two of them have a movement of
 * natureza P and classification '00' and are listed; the third has only a 'V' movement and is left
 * out.
 */
package br.com.zalleto.sipweb.impl.ws;

import static br.com.zalleto.sipweb.TestDb.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.ReferenciaTipo;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.api.ws.PressemService;
import br.com.zalleto.sipweb.vo.ws.pressem.ServidorVo;
import java.util.List;
import org.junit.jupiter.api.Test;

class PressemServiceImplTest {

    /**
     * Built through the container lookup and used through the PressemService interface.
     */
    private final PressemService service = SipwebContainer.lookup(PressemServiceImpl.class);

    @Test
    void refusesUnknownReferenceAndPagesOverFifty() {
        // No REFERENCIA row exists for entity P9, so the call fails with this business message.
        BusinessException e = assertThrows(BusinessException.class,
                () -> service.getListBy("P9", "01", "1990", ReferenciaTipo.FOLHA_MENSAL, 0, 50));
        assertEquals("Não foi encontrado referência para os valores informados.", e.getMessage());
        // A page size of 51 is refused; the IllegalArgumentException arrives wrapped, so the test
        // checks the cause's class.
        assertEquals(IllegalArgumentException.class, assertThrows(Exception.class,
                () -> service.getListBy("P9", "01", "1990", ReferenciaTipo.FOLHA_MENSAL, 0, 51)).getCause().getClass());
    }

    @Test
    void exportsServantsWithDependantsMovementsAndAbsences() throws Exception {
        WsTestData.clear("P5", "TRABALHADOR", "BASES", "EVENTOS", "MOVIMENTO", "DEPENDENTES", "MOVTOSEFIP", "SEFIP_REDUZIDO");
        sql("DELETE FROM REFERENCIA WHERE CODIGO = 9902");
        // The reference is recreated with known first and last days, so the leave below falls
        // inside it.
        sql("INSERT INTO REFERENCIA (CODIGO, EMPRESA, ANO, MES, TIPO, PRIMEIRO_DIA, ULTIMO_DIA) VALUES (9902, 'P5', '2024', '05', '1', '2024-05-01', '2024-05-31')");
        WsTestData.trabalhador("P5", "951", null, null, "1", "2020-01-01");
        WsTestData.trabalhador("P5", "952", null, null, "1", "2020-01-01");
        // 950 has a schooling level, 951 none: both are listed.
        WsTestData.trabalhador("P5", "950", null, null, "1", "2020-01-01");
        sql("DELETE FROM INSTRUCAO WHERE CODIGO = 'E_SUPERIOR'");
        // The schooling level is inserted fresh so its code and name render predictably.
        sql("INSERT INTO INSTRUCAO (CODIGO, NOME) VALUES ('E_SUPERIOR', 'Superior')");
        sql("UPDATE TRABALHADOR SET INSTRUCAO = 'E_SUPERIOR' WHERE EMPRESA = 'P5' AND REGISTRO = '950'");
        sql("INSERT INTO BASES (EMPRESA, REGISTRO, REFERENCIA) VALUES ('P5', '950', 9902)");
        sql("INSERT INTO MOVIMENTO (CODIGO, EMPRESA, REGISTRO, REFERENCIA, EVENTO, VALOR, NATUREZA, CLASSIFICACAO) VALUES (99025, 'P5', '950', 9902, '001', 5, 'P', '00')");
        // The basePatronal of 1200 asserted below equals BASE_PREV_MES 1000 plus BASE_PREV_FERIAS
        // 200.
        sql("INSERT INTO BASES (EMPRESA, REGISTRO, REFERENCIA, BASE_PREV_MES, BASE_PREV_FERIAS) VALUES ('P5', '951', 9902, 1000, 200)");
        sql("INSERT INTO EVENTOS (EMPRESA, CODIGO, NOME, NATUREZA, CLASSIFICACAO) VALUES ('P5', '001', 'Salario', 'P', '00')");
        sql("INSERT INTO MOVIMENTO (CODIGO, EMPRESA, REGISTRO, REFERENCIA, EVENTO, VALOR, NATUREZA, CLASSIFICACAO) VALUES (99021, 'P5', '951', 9902, '001', 3000, 'P', '00')");
        // Calculation bases and natureza 'V' are left out; a servant with only those is not listed.
        sql("INSERT INTO MOVIMENTO (CODIGO, EMPRESA, REGISTRO, REFERENCIA, EVENTO, VALOR, NATUREZA, CLASSIFICACAO) VALUES (99022, 'P5', '951', 9902, '001', 9, 'P', '10')");
        sql("INSERT INTO MOVIMENTO (CODIGO, EMPRESA, REGISTRO, REFERENCIA, EVENTO, VALOR, NATUREZA, CLASSIFICACAO) VALUES (99023, 'P5', '951', 9902, '001', 8, 'V', '00')");
        sql("INSERT INTO BASES (EMPRESA, REGISTRO, REFERENCIA) VALUES ('P5', '952', 9902)");
        // Worker 952's only movement has natureza 'V', so it is not one of the two servants
        // returned.
        sql("INSERT INTO MOVIMENTO (CODIGO, EMPRESA, REGISTRO, REFERENCIA, EVENTO, VALOR, NATUREZA, CLASSIFICACAO) VALUES (99024, 'P5', '952', 9902, '001', 7, 'V', '00')");
        sql("INSERT INTO DEPENDENTES (EMPRESA, REGISTRO, ITEM, NOME, PARENTESCO) VALUES ('P5', '951', 1, 'Bia', '2')");
        sql("INSERT INTO SEFIP_REDUZIDO (EMPRESA, CODIGO, NOME) VALUES ('P5', 5, 'Doenca')");
        // The leave runs from the 10th to the 12th with reduced code 5 and is asserted below as 2
        // days, so the count is the end day minus the start day.
        sql("INSERT INTO MOVTOSEFIP (ID, EMPRESA, REGISTRO, DTINICIO, DTFIM, SITUACAO, CODIGO_AFASTAMENTO) VALUES (99021, 'P5', '951', '2024-05-10', '2024-05-12', '2', 5)");

        List<ServidorVo> l = service.getListBy("P5", "05", "2024", ReferenciaTipo.FOLHA_MENSAL, 0, 50);
        // Only 950 and 951 remain once 952 is dropped.
        assertEquals(2, l.size());
        // 950 comes first although it was inserted after 951; its level is shown as code, a dash,
        // then the name.
        assertEquals("E_SUPERIOR - Superior", l.get(0).getNivelInstrucao());
        ServidorVo s = l.get(1);
        assertEquals("951", s.getRegistro());
        assertEquals("Bia", s.getDependentes().get(0).getDadosPessoais().getNome());
        // Of 951's three movements, only the one valued 3000 remains.
        assertEquals(1, s.getMovimentos().size());
        assertEquals(3000.0, s.getMovimentos().get(0).getValor());
        assertEquals(1200.0, s.getBasePatronal());
        assertEquals(Integer.valueOf(2), s.getAfastamentos().get(0).getQuantidadeDiasAfastados());
    }
}
