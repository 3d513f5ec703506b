/*
 * Covers the two delivery desks, food basket and transit voucher. Each desk finds a worker by
 * card, registers one delivery and reports progress. Entitlement comes from a MOVIMENTO row tied
 * to a REFERENCIA of the worker's entity. The food basket test uses an open reference for March
 * 2030, and the voucher test a closed one for April 2030. In each test one worker has that row and
 * one does not, so a single run shows both the granted and the refused path.
 */
package br.com.zalleto.sipweb.impl;

import static br.com.zalleto.sipweb.TestDb.sql;
import static br.com.zalleto.sipweb.impl.PericiaAdminTestData.worker;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.business.util.exception.LastReferenciaNotFoundException;
import br.com.zalleto.sip.business.util.exception.UnqCestaBasicaBusinessException;
import br.com.zalleto.sip.business.util.exception.UnqValeTransporteBusinessException;
import br.com.zalleto.sip.commons.util.Progress;
import br.com.zalleto.sip.persistence.entity.MesNomeEnum;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.vo.EntregaCestaBasicaTrabalhadorVo;
import br.com.zalleto.sipweb.SipwebContainer;
import org.junit.jupiter.api.Test;

class DeliveryDesksTest {

    private final EntregaCestaBasicaService cesta = SipwebContainer.lookup(EntregaCestaBasicaService.class);
    private final EntregaValeTransporteService vale = SipwebContainer.lookup(EntregaValeTransporteService.class);

    @Test
    void cestaBasicaDeskDeliversOncePerMonth() throws Exception {
        worker("C1", "10", "Ana", "CB10");
        worker("C1", "11", "Bia", "CB11");
        sql("INSERT INTO REFERENCIA (CODIGO, EMPRESA, ANO, MES, TIPO, ENCERRADO) VALUES (55101, 'C1', '2030', '03', '1', 'N')");
        sql("INSERT INTO MOVIMENTO (CODIGO, EMPRESA, REGISTRO, REFERENCIA, CLASSIFICACAO) VALUES (55101, 'C1', '10', 55101, '12')");

        // The lookup goes by the card number passed as the fourth argument of worker. An unknown
        // card raises BusinessException.
        EntregaCestaBasicaTrabalhadorVo vo = cesta.findTrabalhador("CB10");
        assertEquals("Ana", vo.getNome());
        assertEquals("Sede", vo.getNomeLocalTrabalho());
        assertThrows(BusinessException.class, () -> cesta.findTrabalhador("none"));

        cesta.registrar(vo.getPk(), "ok", MesNomeEnum.MARCO, "2030");
        // A second delivery for the same worker, month and year is refused with the dedicated
        // uniqueness exception, not a plain BusinessException.
        assertThrows(UnqCestaBasicaBusinessException.class, () -> cesta.registrar(vo.getPk(), "again", MesNomeEnum.MARCO, "2030"));
        // Bia has no MOVIMENTO row in the reference, so she is refused with the entitlement
        // message.
        BusinessException refused = assertThrows(BusinessException.class,
                () -> cesta.registrar(new TrabalhadorPK("C1", "11"), null, MesNomeEnum.MARCO, "2030"));
        assertEquals("Trabalhador não tem direito a cesta básica", refused.getMessage());

        Progress p = cesta.getProgress(MesNomeEnum.MARCO, "2030");
        // The total of 1 leaves Bia out, and feitos of 1 is Ana's delivery, so this month reads as
        // complete.
        assertEquals(1L, p.getTotal());
        assertEquals(1L, p.getFeitos());
    }

    @Test
    void valeTransporteDeskUsesLastClosedReference() throws Exception {
        worker("C2", "20", "Caio", "VT20");
        // This reference is closed (ENCERRADO 'S'), which is the kind of reference this test
        // expects the voucher desk to use.
        sql("INSERT INTO REFERENCIA (CODIGO, EMPRESA, ANO, MES, TIPO, ENCERRADO) VALUES (55201, 'C2', '2030', '04', '1', 'S')");
        sql("INSERT INTO MOVIMENTO (CODIGO, EMPRESA, REGISTRO, REFERENCIA, BASECALCULO) VALUES (55201, 'C2', '20', 55201, 13)");

        TrabalhadorPK pk = vale.findTrabalhador("VT20").getPk();
        // The first delivery succeeds; repeating it for the same worker raises the voucher
        // uniqueness exception.
        vale.registrar(pk, "ok");
        assertThrows(UnqValeTransporteBusinessException.class, () -> vale.registrar(pk, "again"));

        assertThrows(BusinessException.class, () -> vale.findTrabalhador("none"));
        // Duda has no MOVIMENTO row, so she is refused and does not count in the progress total
        // below.
        worker("C2", "21", "Duda", "VT21");
        BusinessException refused = assertThrows(BusinessException.class, () -> vale.registrar(new TrabalhadorPK("C2", "21"), null));
        assertEquals("Trabalhador não tem direito ao vale transporte", refused.getMessage());
        // Entity V9 has no reference at all, so the desk fails with the missing-last-reference
        // exception.
        assertThrows(LastReferenciaNotFoundException.class, () -> vale.registrar(new TrabalhadorPK("V9", "90"), null));

        Progress p = vale.getProgress("C2");
        assertEquals(1L, p.getTotal());
        assertEquals(1L, p.getFeitos());
    }
}
