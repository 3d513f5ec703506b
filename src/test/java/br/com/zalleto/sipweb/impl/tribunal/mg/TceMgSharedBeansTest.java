/*
 * Covers the beans the TCE-MG generators share: the warnings shown before export, the entity
 * settings lookup, the inconsistency PDF, the export history, the pay ceiling organ, the worker
 * selection for PESSOA and the non-existence writer. Each test seeds its own entity (G1 to G7) or
 * its own ids through sql and TceMgTestData, then calls the bean fetched from the container. The
 * worker tests fix which workers belong to a month: those admitted in it, or those with a change
 * timestamp inside it. The initial load asks for all workers instead.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg;

import static br.com.zalleto.sipweb.TestDb.sql;
import static br.com.zalleto.sipweb.impl.tribunal.mg.TceMgTestData.*;
import static org.junit.jupiter.api.Assertions.*;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.persistence.entity.MesNomeEnum;
import br.com.zalleto.sip.persistence.vo.OrgaoDoTetoVO;
import br.com.zalleto.sip.persistence.vo.TrabalhadorTceMgVO;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.api.tribunal.mg.*;
import java.io.File;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;
import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.junit.jupiter.api.Test;

class TceMgSharedBeansTest {

    @Test
    void avisosListCargosNotSentAndRetireesWithoutConcession() {
        entidade("G1");
        sql("INSERT INTO CARGOS (EMPRESA, CODIGO, NOME) VALUES ('G1', 'C1', 'VIGIA')");
        sql("INSERT INTO CARGOS (EMPRESA, CODIGO, NOME) VALUES ('G1', 'C2', 'PROFESSOR')");
        sql("INSERT INTO CARGO_TCEMG (EMPRESA, CODIGO, ENVIAR_TCE) VALUES ('G1', 'C1', 'N')");
        sql("INSERT INTO CARGO_TCEMG (EMPRESA, CODIGO, ENVIAR_TCE) VALUES ('G1', 'C2', 'S')");
        sql("INSERT INTO REFERENCIA (CODIGO, EMPRESA, ANO, MES, TIPO, SITUACAO) VALUES (9101, 'G1', '2018', '03', '1', '0')");
        trabalhador("G1", "1", 12, "11111111111", "2010-01-01", "C1");
        trabalhador("G1", "2", 13, "22222222222", "2010-01-01", "C2");
        sql("INSERT INTO APOSENTADOS (EMPRESA, REGISTRO, CAUSA) VALUES ('G1', '2', '91')");
        sql("INSERT INTO BASES (EMPRESA, REGISTRO, REFERENCIA, CARGO, TOTAL_PROVENTOS, TOTAL_DESCONTOS) VALUES ('G1', '1', 9101, 'C1', 100, 0)");
        sql("INSERT INTO BASES (EMPRESA, REGISTRO, REFERENCIA, CARGO, TOTAL_PROVENTOS, TOTAL_DESCONTOS) VALUES ('G1', '2', 9101, 'C2', 100, 0)");
        AvisosTceMgService service = SipwebContainer.lookup(AvisosTceMgServiceImpl.class);
        // The retiree is named by matricula 13 and contract 1, with the name JOSÉ 2 that
        // trabalhador builds from the registro; C2 is marked S and gives no warning.
        assertEquals(Arrays.asList(
                "O cargo C1 - VIGIA está marcado para o NÃO envio, porém existem trabalhadores nestes cargos.",
                "O aposentado 13-1 JOSÉ 2 não possui uma data de concessão configurada."),
                service.findAll(parameters("G1", "2018", MesNomeEnum.MARCO)));
    }

    @Test
    void entidadeSettingsReadAndMissingRefused() throws Exception {
        entidade("G2");
        EntidadeMgService service = SipwebContainer.lookup(EntidadeMgServiceImpl.class);
        assertEquals("123", service.getTribunalContasMg("G2").getCodigoIdentificador());
        // GX has no ENTIDADE_TCEMG row, so the lookup fails with a BusinessException whose report
        // text names the entity.
        BusinessException e = assertThrows(BusinessException.class, () -> service.getTribunalContasMg("GX"));
        assertEquals("Parâmetros para o Tribunal de Contas de Minas Gerais não Informados na Entidade (Entidade: GX)", e.getContextualValuesForReport());
    }

    @Test
    void inconsistencyReportIsPdf() throws Exception {
        FileInconsistenciaService service = SipwebContainer.lookup(FileInconsistenciaServiceImpl.class);
        File pdf = service.generate(new BusinessExceptionList(Arrays.asList(new BusinessException("CPF inválido").addContextValue("REGISTRO:", "1"))),
                parameters("G3", "2019", MesNomeEnum.JANEIRO));
        assertTrue(pdf.getName().startsWith("inconsistencias-tce-mg-"));
        String text = pdfText(pdf);
        // pdfText strips whitespace, so the message and its context value read as one run; the
        // double colon comes from the key REGISTRO: plus the separator.
        assertTrue(text.contains("CPFinválido(REGISTRO::1)"), text);
        // The report title carries the entity code from the parameters; G3 has no seeded rows, so
        // the report needs only the parameters.
        assertTrue(text.contains("InconsistênciasTCE-MG-G3"), text);
    }

    @Test
    void lastExportRecordReadAndDeleted() {
        sql("INSERT INTO USUARIOS (CODIGO, LOGIN, NOME) VALUES (9104, 'g4', 'G4')");
        sql("INSERT INTO INTEGRACAO_TCEMG (ID, USUARIO) VALUES (9104, 9104)");
        sql("INSERT INTO INTEGRACAO_TCEMG (ID, USUARIO) VALUES (9105, 9104)");
        HistoricoIntegracaoTceMgService service = SipwebContainer.lookup(HistoricoIntegracaoTceMgServiceImpl.class);
        // Two history rows exist for user 9104; 9105, the later and higher id, is the last one,
        // and it carries the user's login.
        assertEquals(9105, service.findLast().getId());
        assertEquals("g4", service.findLast().getUsuario().getLogin());
        // After the last row is deleted, the other one becomes last.
        service.deleteLast();
        assertEquals(9104, service.findLast().getId());
    }

    @Test
    void orgaoTetoFallsBackToEntity() {
        entidade("G5");
        // Only entidade is seeded for G5, so every value comes from the entity: its CNPJ and name,
        // BASEPREFEITO, and the ENTIDADE_TCEMG law number and ceiling code.
        OrgaoDoTetoVO vo = ((OrgaoTetoService) SipwebContainer.lookup(OrgaoTetoServiceImpl.class)).find("G5");
        assertEquals("12.345.678/0001-90", vo.getCnpj());
        assertEquals("PREFEITURA G5", vo.getNome());
        assertEquals(15000.5, vo.getValorDoTeto());
        assertEquals("45/2017", vo.getNumeroDocumentoLeiTeto());
        assertEquals(1, vo.getCodigoTeto());
    }

    @Test
    void workersAdmittedOrAlteredInTheMonthOrAllOnInitialLoad() {
        entidade("G6");
        // Worker 1 is admitted on 10 March 2020, worker 2 in 2015 with no change, and worker 3 is
        // old but changed on 15 March, so only 1 and 3 belong to March.
        trabalhador("G6", "1", 61, "61616161616", "2020-03-10", "C1");
        trabalhador("G6", "2", 62, "62626262626", "2015-01-01", "C1");
        trabalhador("G6", "3", 63, "63636363636", "2015-01-01", "C1");
        sql("UPDATE TRABALHADOR SET DATAHORA_ALTERACAO = '2020-03-15 10:00:00' WHERE EMPRESA = 'G6' AND REGISTRO = '3'");
        sql("INSERT INTO TRABALHADOR_TCEMG (EMPRESA, REGISTRO, REGISTRO_TCE) VALUES ('G6', '1', '900')");
        TrabalhadorTceMgService service = SipwebContainer.lookup(TrabalhadorTceMgServiceImpl.class);
        List<TrabalhadorTceMgVO> list = service.findList("G6", "2020", "03", false);
        // The result comes in no fixed order, so it is sorted by CPF before indexing.
        list.sort(java.util.Comparator.comparing(TrabalhadorTceMgVO::getCpf));
        assertEquals(2, list.size());
        // registroTce comes from TRABALHADOR_TCEMG, which is seeded only for worker 1.
        assertEquals("900", list.get(0).getRegistroTce());
        assertEquals("61616161616", list.get(0).getCpf());
        assertEquals("63636363636", list.get(1).getCpf());
        // With the initial load flag, all three workers are returned.
        assertEquals(3, service.findList("G6", "2020", "03", true).size());
    }

    @Test
    void workerChangedOnTheMonthsLastAfternoonIsInThatMonth() {
        entidade("G7");
        trabalhador("G7", "1", 71, "71717171777", "2015-01-01", "C1");
        // 14:00 on 31 March is the month's last afternoon and must still count as March.
        sql("UPDATE TRABALHADOR SET DATAHORA_ALTERACAO = '2020-03-31 14:00:00' WHERE EMPRESA = 'G7'");
        TrabalhadorTceMgService service = SipwebContainer.lookup(TrabalhadorTceMgServiceImpl.class);
        assertEquals(1, service.findList("G7", "2020", "03", false).size());
    }

    @Test
    void declaracaoInexistenciaWrites99() throws Exception {
        StringWriter out = new StringWriter();
        WriterDeclaracaoInexistenciaService service = SipwebContainer.lookup(WriterDeclaracaoInexistenciaServiceImpl.class);
        // The ';' delimiter makes no difference here because only one value is written.
        service.write(new CSVPrinter(out, CSVFormat.DEFAULT.withDelimiter(';')));
        assertEquals("99", out.toString());
    }
}
