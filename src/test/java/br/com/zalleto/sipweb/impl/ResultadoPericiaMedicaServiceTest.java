/*
 * Checks the service that lists a worker's finished medical examinations in a date range, the list
 * of worker situations, and the PDF of one examination's result. Doctors, workers and CIDs come
 * from PericiaAdminTestData.pericias(). The test adds one examination with two appointments, an
 * opinion and a CID for the first appointment. UPDATE OR INSERT keeps the seed repeatable on the
 * same database.
 */
package br.com.zalleto.sipweb.impl;

import static br.com.zalleto.sipweb.TestDb.sql;
import static br.com.zalleto.sipweb.impl.PericiaAdminTestData.pdfText;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.PericiaAgendaNova;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.vo.EntidadeMinVo;
import br.com.zalleto.sipweb.SipwebContainer;
import java.sql.Date;
import java.util.List;
import org.junit.jupiter.api.Test;

class ResultadoPericiaMedicaServiceTest {

    private final ResultadoPericiaMedicaService service = SipwebContainer.lookup(ResultadoPericiaMedicaService.class);

    @Test
    void finishedExaminationsAndTheirResult() throws Exception {
        PericiaAdminTestData.pericias();
        sql("UPDATE OR INSERT INTO PERICIA_NOVA (ID, EMPRESA, REGISTRO) VALUES (850, 'C8', '80')");
        // Two appointments of the same examination, both in March 2031 but with different STATUS
        // values; the lookup below returns only one of them.
        sql("UPDATE OR INSERT INTO PERICIA_AGENDA_NOVA (ID, PERICIA_NOVA, MEDICO, STATUS, DATA_CONSULTA) VALUES (850, 850, 1, 6, '2031-03-05 08:00:00')");
        sql("UPDATE OR INSERT INTO PERICIA_AGENDA_NOVA (ID, PERICIA_NOVA, MEDICO, STATUS, DATA_CONSULTA) VALUES (851, 850, 1, 4, '2031-03-06 08:00:00')");
        // The opinion and the CID hang on appointment 850, and the report expects them, so 850 is
        // the appointment the lookup keeps.
        sql("UPDATE OR INSERT INTO PERICIA_RESPOSTA (ID, PERICIA_AGENDA_NOVA, PARECER) VALUES (850, 850, 'Apto ao trabalho')");
        sql("UPDATE OR INSERT INTO PERICIA_CID_PERITO VALUES (850, 'M54')");
        sql("UPDATE OR INSERT INTO PERICIA_SITUACAO_TRABALHADOR VALUES (2, 'Inapto', 'PERIODICO')");

        // The range covers both appointment dates, so STATUS alone decides which one is returned.
        List<PericiaAgendaNova> pericias = service.findPericias(new TrabalhadorPK("C8", "80"), Date.valueOf("2031-03-01"), Date.valueOf("2031-03-31"));
        assertEquals(1, pericias.size());
        assertTrue(service.findSituacoes().contains("Inapto"));

        // The worker's name and the CID description are not inserted here; they come from the
        // PericiaAdminTestData seed.
        String pdf = pdfText(service.getRelatorioResultado(new EntidadeMinVo("C8", "Entidade C8", null), pericias.get(0)));
        assertTrue(pdf.contains("Lia Periciada") && pdf.contains("Apto ao trabalho") && pdf.contains("M54 Dorsalgia"), pdf);
        // A null entity and a null examination raise BusinessException instead of producing a
        // report.
        assertThrows(BusinessException.class, () -> service.getRelatorioResultado(null, null));
    }
}
