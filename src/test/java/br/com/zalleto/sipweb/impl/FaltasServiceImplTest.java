/*
 * Tests replication of an absence from one worker to the co-workers who share a grouping, and the
 * yearly or monthly absence count. Four D13 workers are seeded: 1301 to 1303 share job C1, 1304
 * has C2, and 1303 has a web punch on the absence day. The first pass replicates by job. The
 * second puts 1301 and 1304 in the same journey, division, subdivision, unit and work place, then
 * replicates once per grouping on successive days.
 */
package br.com.zalleto.sipweb.impl;

import static br.com.zalleto.sipweb.TestDb.sql;
import static br.com.zalleto.sipweb.impl.PontoTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import br.com.zalleto.sip.business.util.exception.LancamentoFaltaExceptionList;
import br.com.zalleto.sip.persistence.entity.Evento;
import br.com.zalleto.sip.persistence.entity.EventoPK;
import br.com.zalleto.sip.persistence.entity.Falta;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.enums.geral.TipoReplicacao;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.api.FaltasService;
import org.junit.jupiter.api.Test;

class FaltasServiceImplTest {

    private final FaltasService service = SipwebContainer.lookup(FaltasServiceImpl.class);

    @Test
    void absenceIsCopiedToCoWorkersWithoutPunchesAndCounted() throws Exception {
        for (String r : new String[]{"1301", "1302", "1303", "1304"}) {
            PontoTestData.trabalhador("D13", r, null, "N");
            sql("UPDATE TRABALHADOR SET HORAS_EFETIVAS = 8, CARGOATUAL = ? WHERE EMPRESA = 'D13' AND REGISTRO = ?", r.equals("1304") ? "C2" : "C1", r);
        }
        sql("INSERT INTO EVENTOS (EMPRESA, CODIGO, NOME, CLASSIFICACAO) VALUES ('D13', '70', 'Falta', '07')");
        // The absence of 1301 is inserted directly as the source that replication copies from.
        sql("INSERT INTO FALTAS (EMPRESA, REGISTRO, EVENTO, DATA, ANO, MES, DIAS) VALUES ('D13', '1301', '70', ?, '2026', '03', 1)", date("05/03/2026"));
        // The punch for 1303 on 05/03/2026 is the only difference from 1302, and it is what makes
        // 1303 fail below.
        sql("INSERT INTO PONTO_WEB (NSR, EMPRESA, REGISTRO, DATAHORA, DATA_REFERENCIA, TIPO) VALUES (-1303, 'D13', '1303', ?, ?, 1)",
                date("05/03/2026 08:00"), date("05/03/2026"));

        Trabalhador origem = new Trabalhador();
        origem.setTrabalhadorPK(new TrabalhadorPK("D13", "1301"));
        origem.setCargoAtualCodigo("C1");
        Evento evento = new Evento();
        evento.setEventoPK(new EventoPK("D13", "70"));
        Falta falta = new Falta.Builder().comTrabalhador(origem).comEvento(evento).comData(date("05/03/2026"))
                .comAno("2026").comMes("03").comDias(1D).build();

        // Failures are collected rather than stopping the run. The list holds only 1303, while
        // 1302 still receives the absence, as the first count below shows.
        LancamentoFaltaExceptionList erros = assertThrows(LancamentoFaltaExceptionList.class,
                () -> service.replicar(falta, TipoReplicacao.CARGO, 1));
        assertEquals("1303", erros.getExceptions().get(0).getRegistro());
        assertEquals(1, erros.getExceptions().size());

        assertEquals(1, service.contarQuantidadeFaltas(new TrabalhadorPK("D13", "1302"), "2026", "03"));
        // A null month counts the whole year. 1301 still has a single absence, so replication did
        // not write a second one for the source worker.
        assertEquals(1, service.contarQuantidadeFaltas(new TrabalhadorPK("D13", "1301"), "2026", null));
        // 1304 has another job and gets nothing from the job-based pass.
        assertEquals(0, service.contarQuantidadeFaltas(new TrabalhadorPK("D13", "1304"), "2026", null));
        assertEquals(0, service.contarQuantidadeFaltas(new TrabalhadorPK("D13", "1301"), "2026", "04"));

        // the other groupings: 1304 shares every one of them with 1301, 1302 and 1303 none
        sql("UPDATE TRABALHADOR SET JORNADA = 'J', DIVISAO = 'DV', SUBDIVISAO = 'S', DEPDESPESA = 'U', LOCAL_TRABALHO = 'L' "
                + "WHERE EMPRESA = 'D13' AND REGISTRO IN ('1301', '1304')");
        // The in-memory origin gets the same codes as the rows just updated, so its groupings
        // agree with the database.
        origem.setJornadaCodigo("J");
        origem.setDivisaoCodigo("DV");
        origem.setSubdivisaoCodigo("S");
        origem.setUnidadeCodigo("U");
        origem.setLocalTrabalhoCodigo("L");
        TipoReplicacao[] tipos = {TipoReplicacao.DIVISAO, TipoReplicacao.JORNADA, TipoReplicacao.LOCAL_TRABALHO, TipoReplicacao.SUB_DIVISAO, TipoReplicacao.UNIDADE};
        for (int i = 0; i < tipos.length; i++) {
            // The date 10 + i gives 10/03 to 14/03, a distinct day per grouping, so each pass adds
            // its own absence.
            service.replicar(new Falta.Builder().comTrabalhador(origem).comEvento(evento).comData(date((10 + i) + "/03/2026"))
                    .comAno("2026").comMes("03").comDias(1D).build(), tipos[i], 1);
        }
        // 1304 shares all five groupings and gains five absences. 1302 shares none and keeps only
        // the one from the job pass.
        assertEquals(5, service.contarQuantidadeFaltas(new TrabalhadorPK("D13", "1304"), "2026", "03"));
        assertEquals(1, service.contarQuantidadeFaltas(new TrabalhadorPK("D13", "1302"), "2026", "03"));
    }
}
