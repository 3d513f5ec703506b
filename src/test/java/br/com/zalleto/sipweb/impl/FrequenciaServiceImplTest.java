/*
 * Tests the attendance service that feeds the portal and the web service with absences, vacations,
 * premium leaves and leaves from MOVTOSEFIP. One test reads them by CPF and by entity with a
 * number. One pages through the feed for a whole entity, filtered by type, registration or
 * contract. The last builds the included, altered and excluded change feeds from the SIPLOG audit
 * log and the vacation tables. Each test uses its own entity, D10, D11 or D12, so the counts do
 * not mix; the first two read February 2026 and the change feed reads March 2026.
 */
package br.com.zalleto.sipweb.impl;

import static br.com.zalleto.sipweb.TestDb.sql;
import static br.com.zalleto.sipweb.impl.PontoTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.commons.util.Periodo;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.api.FrequenciaService;
import br.com.zalleto.sipweb.vo.FrequenciaVO;
import br.com.zalleto.sipweb.vo.TipoAusencia;
import java.util.Date;
import java.util.List;
import javax.ejb.EJBException;
import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.junit.jupiter.api.Test;

class FrequenciaServiceImplTest {

    private final FrequenciaService service = SipwebContainer.lookup(FrequenciaServiceImpl.class);
    /**
     * The February 2026 window that all seeded absences fall into.
     */
    private final Date ini = date("01/02/2026");
    private final Date fim = date("28/02/2026");

    /** Worker 1001 of D10 with a vacation, a leave, an absence and a premium leave in February 2026. */
    private static void seedAusencias(String empresa, String registro) {
        // Seeds four rows in all, one of each kind. CPF is "111" plus the registration, so
        // registration 1001 gets "1111001".
        PontoTestData.trabalhador(empresa, registro, null, "N");
        sql("UPDATE TRABALHADOR SET CPF = ? WHERE EMPRESA = ? AND REGISTRO = ?", "111" + registro, empresa, registro);
        sql("UPDATE OR INSERT INTO EVENTOS (EMPRESA, CODIGO, NOME, CLASSIFICACAO) VALUES (?, '70', 'Falta', '07') MATCHING (EMPRESA, CODIGO)", empresa);
        sql("INSERT INTO FALTAS (EMPRESA, REGISTRO, EVENTO, DATA, ANO, MES, DIAS) VALUES (?, ?, '70', ?, '2026', '02', 1)", empresa, registro, date("10/02/2026"));
        sql("INSERT INTO MOVTOFERIAS (EMPRESA, REGISTRO, ITEM, FERIAS, GOZOINI, GOZOFIM) VALUES (?, ?, 1, 1, ?, ?)", empresa, registro, date("01/02/2026"), date("05/02/2026"));
        sql("INSERT INTO MOVTOLICPREMIO (EMPRESA, REGISTRO, ITEM, GOZOINI, GOZOFIM) VALUES (?, ?, 1, ?, ?)", empresa, registro, date("20/02/2026"), date("25/02/2026"));
        // The leave's ID is the numeric registration, which lets the CID rows below attach to it
        // as 1101.
        sql("INSERT INTO MOVTOSEFIP (ID, EMPRESA, REGISTRO, DTINICIO, DTFIM, CAUSA, SITUACAO, CODMOVSEFIP_SAIDA) VALUES (?, ?, ?, ?, ?, '10', '3', 'P1')",
                Integer.valueOf(registro), empresa, registro, date("12/02/2026"), date("15/02/2026"));
    }

    @Test
    void portalListsByCpfAndAbsencesForTheWebService() {
        seedAusencias("D10", "1001");
        PontoTestData.referencia(1001, "D10", "2026", "02", "1");
        Periodo periodo = new Periodo(ini, fim);
        // The portal lookups go by CPF and period, not by entity.
        assertEquals("Falta", service.getFaltasSipweb("1111001", periodo).get(0).getNome());
        assertEquals(1, service.getAfastamentosSipweb("1111001", periodo).size());
        assertEquals("70", service.getFaltasWS("D10", 1001, (short) 1).get(0).getCodigo());
    }

    @Test
    void attendanceFeedForTheWebService() {
        seedAusencias("D11", "1101");
        seedAusencias("D11", "1102");
        // Two workers with four rows each give 8 rows in a page of 50.
        assertEquals(8, service.getFrequenciasWS("D11", ini, fim, 0, 50).size());
        // A one-row page holds exactly one FALTA, so the absence is the first row in the feed's
        // order.
        assertEquals(1, service.getFrequenciasWS("D11", ini, fim, 0, 1).stream().filter(f -> f.getTipoEnum() == TipoAusencia.FALTA).count());
        List<FrequenciaVO> faltas = service.getFrequenciasWS("D11", ini, fim, TipoAusencia.FALTA, 0, 50);
        // Filtered to FALTA, the feed gives one absence per worker.
        assertEquals(2, faltas.size());
        assertEquals(4, service.getFrequenciasByRegistroWS("D11", "1102", ini, fim, 0, 50).size());
        // Filtering by registration, or by numeric registration plus contract, returns one
        // worker's four rows.
        assertEquals(4, service.getFrequenciasByMatriculaContratoWS("D11", 1101, 1, ini, fim, 0, 50).size());
        // Without an entity the feed spans every entity, so it holds at least the 8 rows of D11.
        assertTrue(service.getFrequenciasWS(ini, fim, 0, 50).size() >= 8);
        // A page size of 51 is refused, and the error reaches the caller as EJBException.
        assertThrows(EJBException.class, () -> service.getFrequenciasWS("D11", ini, fim, 0, 51));

        // a leave with a doctor carries the doctor's CIDs, not the examiner's
        sql("UPDATE OR INSERT INTO MEDICO (CODIGO, NOME) VALUES (1101, 'Médico Silva') MATCHING (CODIGO)");
        sql("UPDATE MOVTOSEFIP SET MEDICO = 1101 WHERE ID = 1101");
        sql("UPDATE OR INSERT INTO CID (CODIGO, NOME) VALUES ('J11', 'Gripe') MATCHING (CODIGO)");
        // Leave 1101 gets one CID of type MEDICO and one of type PERITO, and getCidsMedico returns
        // only the MEDICO one.
        sql("INSERT INTO CID_MOVTOSEFIP (ID, ITEM_MOVTOSEFIP, CID, TIPO_CID) VALUES (1101, 1101, 'J11', 'MEDICO')");
        sql("INSERT INTO CID_MOVTOSEFIP (ID, ITEM_MOVTOSEFIP, CID, TIPO_CID) VALUES (1102, 1101, 'J11', 'PERITO')");
        FrequenciaVO licenca = service.getFrequenciasWS("D11", ini, fim, TipoAusencia.AFASTAMENTO, 0, 50).stream()
                .filter(f -> f.getChave().equals("1101")).findFirst().get();
        assertEquals(1, licenca.getCidsMedico().size());
        assertEquals("Gripe", licenca.getCidsMedico().get(0).getNome());
    }

    @Test
    void changeFeedFromTheAuditLog() throws Exception {
        PontoTestData.trabalhador("D12", "1201", null, "N");
        // SIPLOG rows name their table through SIPLOG_TABLE codes, so the entries below refer to
        // FALTAS as 904 and MOVTOSEFIP as 903.
        sql("UPDATE OR INSERT INTO SIPLOG_TABLE (CODIGO, NOME) VALUES (904, 'FALTAS') MATCHING (CODIGO)");
        sql("UPDATE OR INSERT INTO SIPLOG_TABLE (CODIGO, NOME) VALUES (903, 'MOVTOSEFIP') MATCHING (CODIGO)");
        // This ACAO 0 entry is expected among included records. Its key D12;1201;70;10/03/2026
        // becomes "D12-1201-70-2026-03-10", and HORAS_LANCTO "8,00" becomes 8.0 hours.
        sql("INSERT INTO SIPLOG (CODIGO, ACAO, CHAVE, DATA, TABELA, TEXTO) VALUES (1201, 0, 'D12;1201;70;10/03/2026', ?, 904, ?)",
                date("10/03/2026"), "EMPRESA=D12\nREGISTRO=1201\nEVENTO=70 \nNOMEEVENTO=Falta\nDATA=10/03/2026\nHORAS_LANCTO=8,00\nMEIO_DIA=N");
        // This ACAO 2 entry is expected among altered records. For DTALTA the value after "Novo",
        // 09/03/2026, becomes the final date, and REDUZIDO "12 - Doença" yields code 12 and that
        // text as the motive.
        sql("INSERT INTO SIPLOG (CODIGO, ACAO, CHAVE, DATA, TABELA, TEXTO) VALUES (1202, 2, 'D12;1201;77', ?, 903, ?)",
                date("11/03/2026"), "EMPRESA -> Mantido=D12\nREGISTRO -> Mantido=1201\nREDUZIDO=12 - Doença\nNOMEREDUZIDO=Doença\n"
                + "DTINI=01/03/2026\nDTALTA -> Velho=05/03/2026 -> Novo=09/03/2026");
        // This ACAO 1 entry on FALTAS, with a blank HORAS_LANCTO, is logged as an exclusion.
        sql("INSERT INTO SIPLOG (CODIGO, ACAO, CHAVE, DATA, TABELA, TEXTO) VALUES (1203, 1, 'D12;1201;70;11/03/2026', ?, 904, ?)",
                date("12/03/2026"), "EMPRESA=D12\nREGISTRO=1201\nEVENTO=70\nDATA=11/03/2026\nHORAS_LANCTO=EM BRANCO");
        // A collective vacation row included in March appears among included records with key
        // "D12-3-2-1201", built from entity, FERIAS, ITEM and registration.
        sql("INSERT INTO MOVTOFERIAS_COLETIVO_ITENS (ID, EMPRESA, REGISTRO, FERIAS, ITEM, GOZOINI, GOZOFIM, DATA_INCLUSAO) VALUES (1201, 'D12', '1201', 3, 2, ?, ?, ?)",
                date("16/03/2026"), date("30/03/2026"), date("10/03/2026 15:00"));
        // A vacation row in the trash table, removed on 12/03/2026, falls in the March window as
        // an exclusion.
        sql("INSERT INTO MOVTOFERIAS_LIXEIRA (ID, EMPRESA, REGISTRO, FERIAS, ITEM, GOZOINI, GOZOFIM, DATA_EXCLUSAO) VALUES (1201, 'D12', '1201', 2, 1, ?, ?, ?)",
                date("01/04/2026"), date("10/04/2026"), date("12/03/2026 09:00"));
        // a vacation included, a premium leave called back (altered), a vacation cancelled (excluded)
        sql("UPDATE OR INSERT INTO SIPLOG_TABLE (CODIGO, NOME) VALUES (901, 'MOVTOFERIAS') MATCHING (CODIGO)");
        sql("UPDATE OR INSERT INTO SIPLOG_TABLE (CODIGO, NOME) VALUES (906, 'CANCELAFERIAS') MATCHING (CODIGO)");
        sql("UPDATE OR INSERT INTO SIPLOG_TABLE (CODIGO, NOME) VALUES (907, 'CANCELALICPREMIO') MATCHING (CODIGO)");
        // Vacation 5, item 1, returns on 12/03/2026, and its final date is the day before the
        // return, 11/03/2026.
        sql("INSERT INTO SIPLOG (CODIGO, ACAO, CHAVE, DATA, TABELA, TEXTO) VALUES (1204, 0, 'D12;1201;5;1', ?, 901, ?)",
                date("13/03/2026"), "EMPRESA=D12\nREGISTRO=1201\nFERIAS=5\nITEM=1\nGOZOINI=02/03/2026\nDTRETORNO=12/03/2026");
        // A recalled premium leave is expected among altered records, keyed "D12-1201-4-2", with
        // its GOZOFIM of 20/03/2026 as the final date.
        sql("INSERT INTO SIPLOG (CODIGO, ACAO, CHAVE, DATA, TABELA, TEXTO) VALUES (1205, 2, 'D12;1201;4;2', ?, 907, ?)",
                date("14/03/2026"), "EMPRESA=D12\nREGISTRO=1201\nLICENCAPREMIO=4\nITEM=2\nGOZOINI=01/03/2026\nGOZOFIM=20/03/2026\nCONVOCADO=S");
        // The cancellation of vacation 6 is logged with ACAO 0 yet counts as excluded, keyed
        // "D12-6-1-1201".
        sql("INSERT INTO SIPLOG (CODIGO, ACAO, CHAVE, DATA, TABELA, TEXTO) VALUES (1206, 0, 'D12;1201;6;1', ?, 906, ?)",
                date("15/03/2026"), "EMPRESA=D12\nREGISTRO=1201\nFERIAS=6\nITEMFERIAS=1\nGOZOINI=20/04/2026\nDTRETORNO=30/04/2026");
        Interval marco = new Interval(new DateTime(date("01/03/2026")), new DateTime(date("31/03/2026")));

        List<FrequenciaVO> incluidos = service.getFrequenciasIncluidosWS("D12", marco, 0, 50);
        // The three included records are the absence of 10/03, the collective vacation and
        // vacation 5.
        assertEquals(3, incluidos.size());
        FrequenciaVO falta = incluidos.stream().filter(f -> f.getTipoEnum() == TipoAusencia.FALTA).findFirst().get();
        assertEquals("D12-1201-70-2026-03-10", falta.getChave());
        assertEquals(8.0, falta.getQtdHorasFalta());
        assertEquals(1201, falta.getMatricula());
        assertTrue(incluidos.stream().anyMatch(f -> f.getChave().equals("D12-3-2-1201")));
        FrequenciaVO ferias = incluidos.stream().filter(f -> f.getChave().equals("D12-5-1-1201")).findFirst().get();
        assertEquals(date("11/03/2026"), ferias.getDataFinal());

        List<FrequenciaVO> alterados = service.getFrequenciasAlteradosWS("D12", marco, 0, 50);
        assertEquals(date("20/03/2026"), alterados.stream().filter(f -> f.getTipoEnum() == TipoAusencia.LICENCA_PREMIO
                && f.getChave().equals("D12-1201-4-2")).findFirst().get().getDataFinal());
        FrequenciaVO afastamento = alterados.stream().filter(f -> f.getTipoEnum() == TipoAusencia.AFASTAMENTO).findFirst().get();
        assertEquals(12, afastamento.getCodigoReduzido());
        assertEquals(date("09/03/2026"), afastamento.getDataFinal());
        assertEquals("12 - Doença", afastamento.getMotivo());

        List<FrequenciaVO> excluidos = service.getFrequenciasExcluidosWS("D12", marco, 0, 50);
        // The excluded feed holds three records, among them the cancelled vacation 6.
        assertEquals(3, excluidos.size());
        assertTrue(excluidos.stream().anyMatch(f -> f.getChave().equals("D12-6-1-1201")));
        Interval vazio = new Interval(new DateTime(date("01/01/2020")), new DateTime(date("31/01/2020")));
        // A window with no log entries raises BusinessException instead of returning an empty
        // list.
        assertThrows(BusinessException.class, () -> service.getFrequenciasIncluidosWS("D12", vazio, 0, 50));
    }
}
