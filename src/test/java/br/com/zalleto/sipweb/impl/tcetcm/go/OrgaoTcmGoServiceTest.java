/*
 * Checks two kinds of órgão lookup, by entity (findAll) and by division mapping (findAllNEW), and
 * the search for an órgão's RPPS law document. That search matches the law type, number and date
 * stored in EMPRESA_TCMGO against DOCUMENTO_DIGITAL rows of the same entity.
 */
package br.com.zalleto.sipweb.impl.tcetcm.go;

import static br.com.zalleto.sipweb.TestDb.sql;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalleto.sip.persistence.entity.DocumentoDigital;
import br.com.zalleto.sip.persistence.vo.go.tcm.OrgaoTcmgo;
import br.com.zalleto.sipweb.SipwebContainer;
import java.util.List;
import org.junit.jupiter.api.Test;

class OrgaoTcmGoServiceTest {

    @Test
    void listsOrgaosByEntityAndByDivision() {
        TcmgoTestData.entidade("F10", "71");
        sql("INSERT INTO DIVISAO (EMPRESA, CODIGO, NOME) VALUES ('F10', '01', 'Saude')");
        // The division gets its own órgão 72, different from the entity's 71, so the two lookups
        // return distinguishable results.
        sql("INSERT INTO DIVISAO_TCMGO (EMPRESA, CODIGO, COD_TCMGO, COD_ORGAO) VALUES ('F10', '01', '05', '72')");
        OrgaoTcmGoService service = SipwebContainer.lookup(OrgaoTcmGoService.class);

        // anyMatch because other tests' entities may be listed too.
        assertTrue(service.findAll().stream().anyMatch(o -> o.getCodigo().equals("71") && o.getCodigoEntidade().equals("F10")));
        List<OrgaoTcmgo> porDivisao = service.findAllNEW("F10");
        assertEquals(1, porDivisao.size());
        assertEquals("72", porDivisao.get(0).getCodigo());
        // The division-based result keeps the division code 01.
        assertEquals("01", porDivisao.get(0).getCodigoDivisao());
    }

    @Test
    void findsRppsLawDocumentOfOrgao() {
        TcmgoTestData.entidade("F11", "73");
        EntidadeTcmGoService service = SipwebContainer.lookup(EntidadeTcmGoService.class);
        // The law fields are set first. With no matching DOCUMENTO_DIGITAL row the lookup returns
        // null.
        sql("UPDATE EMPRESA_TCMGO SET TIPO_LEGAL_DOC = 'LEI', DATA_DOCUMENTO = '2016-05-10', NUMERO_DOCUMENTO = '1234' WHERE EMPRESA = 'F11'");
        assertNull(service.findDocLeiRpps("73"));

        sql("INSERT INTO DOCUMENTO_DIGITAL_PDF (ID, PDF) VALUES (879101, ?)", new byte[] {1, 2});
        // This document matches the entity, number, date and type LEI, and links to a two-byte PDF
        // row.
        sql("INSERT INTO DOCUMENTO_DIGITAL (ID, EMPRESA, NUMERO_DOCUMENTO, DATA_DOCUMENTO, TIPO_LEGAL, ID_PDF) VALUES (879100, 'F11', '1234', '2016-05-10', 'LEI', 879101)");
        DocumentoDigital doc = service.findDocLeiRpps("73");
        assertEquals(879100, doc.getId());
        // An unknown órgão code throws, while a known órgão without a document returns null.
        assertThrows(Exception.class, () -> service.findDocLeiRpps("no such"));
    }
}
