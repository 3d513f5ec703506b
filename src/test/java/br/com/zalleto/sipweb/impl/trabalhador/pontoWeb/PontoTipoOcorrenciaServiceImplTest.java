/*
 * Exercises occurrence types for punch days: lookup by name, code or fragment, and saving,
 * checking and deleting the link between one PONTO row and a type. Also tests the reference-period
 * lookups used by punch maintenance. Both services come from the container and share entity D08,
 * seeded through PontoTestData and plain SQL.
 */
package br.com.zalleto.sipweb.impl.trabalhador.pontoWeb;

import static br.com.zalleto.sipweb.TestDb.sql;
import static br.com.zalleto.sipweb.impl.PontoTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalleto.sip.persistence.entity.Ponto;
import br.com.zalleto.sip.persistence.entity.PontoTipoOcorrencia;
import br.com.zalleto.sip.persistence.entity.TipoOcorrencia;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.api.trabalhador.pontoWeb.PontoTipoOcorrenciaService;
import br.com.zalleto.sipweb.api.trabalhador.pontoWeb.ReferenciaManutBatidasService;
import br.com.zalleto.sipweb.impl.PontoTestData;
import br.com.zalleto.sipweb.vo.ReferenciaManutencaoBatidasVo;
import org.junit.jupiter.api.Test;

class PontoTipoOcorrenciaServiceImplTest {

    private final PontoTipoOcorrenciaService service = SipwebContainer.lookup(PontoTipoOcorrenciaServiceImpl.class);
    private final ReferenciaManutBatidasService referencias = SipwebContainer.lookup(ReferenciaManutBatidasServiceImpl.class);

    @Test
    void occurrencesAreLookedUpSavedAndDeleted() {
        PontoTestData.trabalhador("D08", "801", "C801", "S");
        sql("INSERT INTO TIPO_OCORRENCIA (CODIGO, NOME) VALUES (81, 'Atestado')");
        sql("INSERT INTO TIPO_OCORRENCIA (CODIGO, NOME) VALUES (82, 'Folga')");
        sql("INSERT INTO PONTO (ID, EMPRESA, REGISTRO, REFERENCIA, DATA) VALUES (801, 'D08', '801', 801, ?)", date("08/04/2026"));
        // The upper-case name finds the type stored as "Atestado", so the name search ignores
        // case.
        TipoOcorrencia atestado = service.getTipoOcorrenciaByNome("ATESTADO");
        assertEquals(81, atestado.getId());
        assertNull(service.getTipoOcorrenciaByNome("nenhum"));
        assertEquals("Folga", service.getTipoOcorrenciaByCodigo(82).getNome());
        // The fragment "olg" matches inside "Folga", and exactly one type is expected.
        assertEquals(1, service.getTipoOcorrenciaByCodigoOrNome("olg").size());
        // At least 2, since other rows may already exist.
        assertTrue(service.getTiposOcorrencia().size() >= 2);

        // A Ponto carrying only id 801 is enough to link the link to the seeded row.
        Ponto ponto = new Ponto();
        ponto.setId(801);
        PontoTipoOcorrencia po = new PontoTipoOcorrencia();
        po.setId(801);
        po.setPonto(ponto);
        po.setTipoOcorrencia(atestado);
        service.save(po);
        assertTrue(service.existsTipoOcorrenciaInPonto(atestado, ponto));
        // The reference with code 801 for 04/2026 and worker D08/801 finds the one saved link.
        assertEquals(1, service.getPontoTipoOcorrencias(new ReferenciaManutencaoBatidasVo(801, "04", "2026", null, null, false),
                new TrabalhadorPK("D08", "801")).size());
        service.delete(po);
        assertFalse(service.existsTipoOcorrenciaInPonto(atestado, ponto));
    }

    @Test
    void referencesForPunchMaintenance() {
        // Three references; the third differs only in its last argument, 7 instead of 1.
        PontoTestData.referencia(811, "D08", "2026", "05", "1");
        PontoTestData.referencia(812, "D08", "2026", "06", "1");
        PontoTestData.referencia(813, "D08", "2026", "06", "7");
        // Only the two references whose last argument is 1 are listed.
        assertEquals(2, referencias.findBy("D08").size());
        // A date in June picks 812, not 813, and a month with no reference gives null.
        assertEquals(812, referencias.findBy("D08", date("15/06/2026")).getCodigo());
        assertNull(referencias.findBy("D08", date("15/07/2026")));
    }
}
