/*
 * Follows a punch correction from request to decision. The worker service saves a pending change,
 * the month grid shows its status, and the manager service lists pending changes and approves or
 * rejects them. Both services work on the same PONTO rows and changes, so the effect of a decision
 * is read back through the worker service. Seeding uses PontoTestData and SQL for entities D06 and
 * D07.
 */
package br.com.zalleto.sipweb.impl.trabalhador.pontoWeb;

import static br.com.zalleto.sipweb.TestDb.sql;
import static br.com.zalleto.sipweb.impl.PontoTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import br.com.zalleto.sip.persistence.entity.PontoWebAlteracao;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.enums.PontoWebStatus;
import br.com.zalleto.sip.persistence.enums.PontoWebTipo;
import br.com.zalleto.sip.persistence.vo.ReferenciaMinVo;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.api.trabalhador.pontoWeb.PontoWebResponsavelService;
import br.com.zalleto.sipweb.api.trabalhador.pontoWeb.PontoWebTrabalhadorService;
import br.com.zalleto.sipweb.impl.PontoTestData;
import br.com.zalleto.sipweb.vo.BatidaSipWebVo;
import br.com.zalleto.sipweb.vo.ReferenciaManutencaoBatidasVo;
import java.util.List;
import org.junit.jupiter.api.Test;

class PontoWebTrabalhadorServiceImplTest {

    private final PontoWebTrabalhadorService trabalhador = SipwebContainer.lookup(PontoWebTrabalhadorServiceImpl.class);
    /**
     * PontWebResponsavelServiceImpl is the implementation class as named.
     */
    private final PontoWebResponsavelService responsavel = SipwebContainer.lookup(PontWebResponsavelServiceImpl.class);

    @Test
    void correctionIsRequestedShownInTheGridAndApproved() throws Exception {
        PontoTestData.trabalhador("D06", "601", "C601", "S");
        PontoTestData.referencia(601, "D06", "2026", "04", "1");
        sql("INSERT INTO PONTO (ID, EMPRESA, REGISTRO, REFERENCIA, DATA) VALUES (601, 'D06', '601', 601, ?)", date("06/04/2026"));
        TrabalhadorPK pk = new TrabalhadorPK("D06", "601");

        // The returned change is pending (P) and has responsible registro 9 filled in.
        PontoWebAlteracao alteracao = trabalhador.saveAlteracao(new PontoWebAlteracao(), date("06/04/2026"), pk, PontoWebTipo.ENTRADA1, "08:05");
        assertEquals("P", alteracao.getStatus());
        assertEquals("9", alteracao.getRegistroResponsavel());

        List<BatidaSipWebVo> grade = trabalhador.findBatidasBy(pk,
                new ReferenciaManutencaoBatidasVo(601, "04", "2026", null, null, true));
        // April 2026 has 30 days, so the grid has 30 rows. Index 5 is 06/04 and shows the pending
        // change; index 4 (05/04) has no status.
        assertEquals(30, grade.size());
        assertEquals(PontoWebStatus.PENDENTE, grade.get(5).getStatusEntrada1());
        assertNull(grade.get(4).getStatusEntrada1());

        ReferenciaMinVo ref = new ReferenciaMinVo();
        ref.setCodigo(601);
        // One pending change for reference 601.
        assertEquals(1, responsavel.findPontosWithAlteracaoByReferenciaAndTrabalhadorAndStatus(ref, pk, "P").size());
        responsavel.aprovarAlteracao(alteracao);
        assertEquals(PontoWebStatus.APROVADO, trabalhador.findBatidasBy(pk,
                new ReferenciaManutencaoBatidasVo(601, "04", "2026", null, null, true)).get(5).getStatusEntrada1());
        // After approval the grid's first entry on 06/04 becomes 08:05.
        assertEquals(date("06/04/2026 08:05"), trabalhador.findBatidasBy(pk,
                new ReferenciaManutencaoBatidasVo(601, "04", "2026", null, null, true)).get(5).getEntrada1());
        assertEquals(0, responsavel.findPontosWithAlteracaoByReferenciaAndTrabalhadorAndStatus(ref, pk, "P").size());
        // A second day without any change is added.
        sql("INSERT INTO PONTO (ID, EMPRESA, REGISTRO, REFERENCIA, DATA) VALUES (602, 'D06', '601', 601, ?)", date("07/04/2026"));
        // With an empty status filter the result still holds only PONTO 601, so only days that
        // have a change are returned.
        assertEquals(601, responsavel.findPontosWithAlteracaoByReferenciaAndTrabalhadorAndStatus(ref, pk, "").get(0).getId());
        assertEquals(1, responsavel.findPontosWithAlteracaoByReferenciaAndTrabalhadorAndStatus(ref, pk, "").size());
    }

    @Test
    void rejectsCorrectionAndReadsTimeCard() throws Exception {
        PontoTestData.trabalhador("D07", "701", "C701", "S");
        sql("INSERT INTO JORNADA (EMPRESA, CODIGO, NOME) VALUES ('D07', 3, 'Comercial')");
        // PONTO 701 uses jornada 3, and a shift swap on 08/04 uses the same jornada.
        sql("INSERT INTO PONTO (ID, EMPRESA, REGISTRO, REFERENCIA, DATA, JORNADA) VALUES (701, 'D07', '701', 701, ?, 3)", date("07/04/2026"));
        sql("INSERT INTO PONTO_TROCA_TURNO (ID, EMPRESA, REGISTRO, DATA, JORNADA) VALUES (701, 'D07', '701', ?, 3)", date("08/04/2026"));
        TrabalhadorPK pk = new TrabalhadorPK("D07", "701");

        PontoWebAlteracao alteracao = trabalhador.saveAlteracao(new PontoWebAlteracao(), date("07/04/2026"), pk, PontoWebTipo.SAIDA1, "17:00");
        // Rejecting returns the change with status R.
        assertEquals("R", responsavel.reprovarAlteracao(alteracao).getStatus());

        ReferenciaMinVo ref = new ReferenciaMinVo();
        ref.setCodigo(701);
        // The rejected change is read back through the day's own change list.
        assertEquals("R", trabalhador.findPontosBy(ref, pk).get(0).getTrabAlteracoes().get(0).getStatus());
        assertEquals(1, trabalhador.getTrocasDeTurno(pk).size());
        assertEquals("Comercial", trabalhador.getJornadaTrabalhador("D07", (short) 3).getNome());
        // An unknown jornada code gives null.
        assertNull(trabalhador.getJornadaTrabalhador("D07", (short) 4));
    }
}
