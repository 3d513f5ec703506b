/*
 * Tests the worker listing service for one entity. It covers active workers with an optional
 * web-clock filter and paging, the same lists within a period, probation filters, dismissed and
 * changed workers within a period, lookups by PIS, and the PIS list. Before each test a fresh seed
 * creates three workers, a post, a salary level and one user-field entry, and after each test that
 * entry is removed. The web-clock argument is null, true or false; a final true returns the
 * user-field form with camposUsuario filled in.
 */
package br.com.zalleto.sipweb.impl.ws;

import static br.com.zalleto.sipweb.TestDb.sql;
import static br.com.zalleto.sipweb.impl.ws.WsTestData.date;
import static br.com.zalleto.sipweb.impl.ws.WsTestData.trabalhador;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalleto.sip.persistence.entity.CargoNatureza;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.vo.ws.TrabalhadorWebserviceMiniVo;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TrabalhadorWsServiceImplTest {

    private final TrabalhadorWsServiceImpl service = SipwebContainer.lookup(TrabalhadorWsServiceImpl.class);
    /**
     * A full-year window; worker 3's admission and dismissal both fall inside it.
     */
    private final Date di = date("2024-01-01");
    private final Date df = date("2024-12-31");

    /** W1: 1 active since 2020 (web clock, confirmed), 2 active since March 2024, 3 dismissed in Feb 2024. */
    @BeforeEach
    void seed() {
        WsTestData.clear("W1", "TRABALHADOR", "CARGOS", "SALARIOS");
        // Every user-field row of TRABALHADOR is removed, so only CONCURSO entry 9801 is declared
        // during these tests.
        sql("DELETE FROM SIPCAMPOSUSUARIO WHERE TABELA = 'TRABALHADOR'");
        trabalhador("W1", "1", "11111111111", "P1", "1", "2020-01-10");
        trabalhador("W1", "2", "22222222222", "P2", "1", "2024-03-01");
        trabalhador("W1", "3", "33333333333", "P3", "3", "2024-01-05");
        // Only worker 1 gets web-clock authorisation, the probation flag 'S', post C1 and salary
        // S1, so it alone passes the true filters and carries post and salary data.
        sql("UPDATE TRABALHADOR SET PONTO_WEB_AUTORIZADO = 'S', EFETIVADO_ESTAGIO_PROBATORIO = 'S', CARGOATUAL = 'C1', "
                + "REFSALATUAL = 'S1', CONCURSO = '01/2019', SMA_LOCAL_FISICO = 'Sede', SMA_LOCAL_ANDAR = '2' WHERE EMPRESA = 'W1' AND REGISTRO = '1'");
        // Worker 3's change timestamp is what getAlteradosBy matches later.
        sql("UPDATE TRABALHADOR SET DTDEMISSAO = '2024-02-15', DATAHORA_ALTERACAO = '2024-06-10 15:30:00' WHERE EMPRESA = 'W1' AND REGISTRO = '3'");
        sql("INSERT INTO CARGOS (EMPRESA, CODIGO, NOME, NATUREZA) VALUES ('W1', 'C1', 'Analista', 'EFETIVO')");
        sql("INSERT INTO SALARIOS (EMPRESA, CODIGO, NOME, VALOR) VALUES ('W1', 'S1', 'Nivel 1', 3500.50)");
        // Only CONCURSO is declared here, yet the SMA_ columns also show up in the user-field map
        // asserted below.
        sql("INSERT INTO SIPCAMPOSUSUARIO (ID, TABELA, NOMESISTEMA) VALUES (9801, 'TRABALHADOR', 'CONCURSO')");
    }

    /** Its user field out again: other tests read the worker's user fields. */
    @AfterEach
    void dropUserField() {
        sql("DELETE FROM SIPCAMPOSUSUARIO WHERE ID = 9801");
    }

    /**
     * Keeps the registers in list order, so assertions check order as well as membership.
     */
    private static List<String> registros(List<TrabalhadorWebserviceMiniVo> l) {
        return l.stream().map(TrabalhadorWebserviceMiniVo::getRegistro).collect(Collectors.toList());
    }

    @Test
    void listsActiveWorkersByEntityWithWebClockFilterAndPaging() {
        // A null web-clock filter returns both active workers; the dismissed worker 3 is left out.
        assertEquals(List.of("1", "2"), registros(service.getAtivosByEntidade("W1", 0, 10, null, false)));
        assertEquals(List.of("1"), registros(service.getAtivosByEntidade("W1", 0, 10, true, false)));
        assertEquals(List.of("2"), registros(service.getAtivosByEntidade("W1", 0, 10, false, false)));
        // A first argument of 1 skips one row and returns worker 2, so it is a row offset, not a
        // page number, which would have given an empty page at size 10.
        assertEquals(List.of("2"), registros(service.getAtivosByEntidade("W1", 1, 10, null, false)));
        assertEquals("Analista", service.getAtivosByEntidade("W1", 0, 1, null, false).get(0).getCargoAtualNome());
        // A page size of 201 is refused with an IllegalArgumentException wrapped in the thrown
        // exception.
        assertEquals(IllegalArgumentException.class,
                assertThrows(Exception.class, () -> service.getAtivosByEntidade("W1", 0, 201, null, false)).getCause().getClass());
        // In the period: active admitted by its end, or admitted within it.
        assertEquals(List.of("1", "2", "3"), registros(service.getAtivosByEntidadeWithPeriod("W1", di, df, 0, 10, null, false)));
        // The web-clock filter still applies within the period.
        assertEquals(List.of("1"), registros(service.getAtivosByEntidadeWithPeriod("W1", di, df, 0, 10, true, false)));
    }

    @Test
    void userDefinedColumnsFormReadsNativeColumnsAndCustomerColumns() {
        // With the web-clock filter true, only worker 1 comes back in the user-field form.
        List<TrabalhadorWebserviceMiniVo> l = service.getAtivosByEntidade("W1", 0, 10, true, true);
        assertEquals(1, l.size());
        TrabalhadorWebserviceMiniVo t = l.get(0);
        assertEquals("1-1", t.getMatriculaContrato());
        // Calculation situation '1' is rendered as 'Normal'.
        assertEquals("Normal", t.getSituacaoCalculoNome());
        assertEquals(CargoNatureza.EFETIVO, t.getCargoAtualNatureza());
        assertEquals(true, t.getPontoWebAutorizado());
        // The salary comes from SALARIOS row S1; BigDecimal equals also compares scale, so the
        // value must come back with two decimals.
        assertEquals(new BigDecimal("3500.50"), t.getSalarioValor());
        assertEquals("01/2019", t.getCamposUsuario().get("CONCURSO"));
        assertEquals("Sede", t.getCamposUsuario().get("SMA_LOCAL_FISICO"));
        assertEquals("2", t.getCamposUsuario().get("SMA_LOCAL_ANDAR"));
        // The user-field form does not change which workers the period query returns.
        assertEquals(List.of("1", "2", "3"), registros(service.getAtivosByEntidadeWithPeriod("W1", di, df, 0, 10, null, true)));
    }

    @Test
    void probationFiltersDismissedChangedAndPisLists() {
        // A lowercase 's' matches worker 1's 'S', so the probation flag is compared without regard
        // to case.
        assertEquals(List.of("1"), registros(service.getAtivosByEntidadeEfetivadosEstagioProbatorio("W1", 0, 10, "s")));
        // 'N' returns worker 2, the active worker that never got the 'S' flag.
        assertEquals(List.of("2"), registros(service.getAtivosByEntidadeEfetivadosEstagioProbatorio("W1", 0, 10, "N")));
        // An 'X' flag with the numbers 2 and 1 still returns worker 2 alone.
        assertEquals(List.of("2"), registros(service.getAtivosByEntidadeEfetivadosEstagioProbatorioMatriculaContrato("W1", 0, 10, "X", 2, (short) 1)));
        // Within the period, the dismissed worker 3 joins worker 2, since neither has the 'S'
        // flag.
        assertEquals(List.of("2", "3"), registros(service.getAtivosByEntidadeWithPeriodEfetivadosEstagioProbatorio("W1", di, df, 0, 10, "N")));
        // 'S' with the numbers 1 and 1 returns only worker 1 within the period.
        assertEquals(List.of("1"), registros(service.getAtivosByEntidadeWithPeriodEfetivadosEstagioProbatorioMatriculaContrato("W1", di, df, 0, 10, "S", 1, (short) 1)));

        // Worker 3 is the only worker dismissed inside the period, both by entity and by its PIS.
        assertEquals(List.of("3"), registros(service.getDemitidosByEntidadeWithPeriod("W1", di, df)));
        assertEquals(List.of("3"), registros(service.getDemitidosByPisWithPeriod("P3", di, df)));
        assertEquals(List.of("1"), registros(service.getBy("P1")));
        assertEquals(List.of("1"), registros(service.getAtivosByPis("P1", 0, 10)));
        assertEquals(List.of("2"), registros(service.getAtivosByPisWithPeriod("P2", di, df, 0, 10)));
        // Worker 3's PIS returns nothing among active workers, because worker 3 is dismissed.
        assertTrue(service.getAtivosByPis("P3", 0, 10).isEmpty());

        // A one-day window on the change date finds worker 3, although the stored timestamp
        // includes a time of day.
        assertEquals("3", service.getAlteradosBy("W1", date("2024-06-10"), date("2024-06-10")).get(0).getRegistro());
        // A window starting the day after that change finds nothing.
        assertTrue(service.getAlteradosByPisWithPeriod("P3", date("2024-06-11"), df).isEmpty());
        // containsAll is used because other entities' workers may add their own PIS values to the
        // list.
        assertTrue(service.getPisList().containsAll(List.of("P1", "P2", "P3")));
    }
}
