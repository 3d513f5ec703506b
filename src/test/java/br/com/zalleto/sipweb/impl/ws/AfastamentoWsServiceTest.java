/*
 * Exercises the web-service absence intake. processar validates a request, stores a MOVTOSEFIP row
 * with its documents and CID, and returns the new id and the worker's registro; the getBy
 * overloads read records back. Both tests share the data seeded once in seed. seed clears entity
 * F1 and deletes the fixed codes before inserting them, so a rerun on the same database does not
 * hit duplicates. The refusal test checks that every failed check is collected into one
 * BusinessExceptionList.
 */
package br.com.zalleto.sipweb.impl.ws;

import static br.com.zalleto.sipweb.TestDb.sql;
import static br.com.zalleto.sipweb.impl.ws.WsTestData.date;
import static br.com.zalleto.sipweb.impl.ws.WsTestData.trabalhador;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.TestDb;
import br.com.zalleto.sipweb.impl.ws.afastamento.AfastamentoWsService;
import br.com.zalleto.sipweb.vo.ws.afastamento.AfastamentoAddWsVo;
import br.com.zalleto.sipweb.vo.ws.afastamento.AfastamentoResponseWsVo;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AfastamentoWsServiceTest {

    private final AfastamentoWsService service = SipwebContainer.lookup(AfastamentoWsService.class);

    /**
     * Static and run once before both tests, so both tests see the same worker and codes.
     */
    @BeforeAll
    static void seed() {
        WsTestData.clear("F1", "TRABALHADOR", "MOVTOSEFIP", "SEFIP_REDUZIDO");
        trabalhador("F1", "1", "12312312300", null, "1", "2020-01-01");
        sql("INSERT INTO SEFIP_REDUZIDO (EMPRESA, CODIGO, NOME) VALUES ('F1', 5, 'Doenca')");
        sql("DELETE FROM CAUSAS WHERE CODIGO = '91'");
        sql("INSERT INTO CAUSAS (CODIGO, NOME) VALUES ('91', 'Doenca')");
        sql("DELETE FROM CODMOVSEFIP WHERE CODIGO IN ('W7', 'W8')");
        sql("INSERT INTO CODMOVSEFIP (ID_GRUPO_CODMOVSEFIP, CODIGO, TIPO, NOME) VALUES (99, 'W7', 'S', 'Afastamento por doenca')");
        sql("INSERT INTO CODMOVSEFIP (ID_GRUPO_CODMOVSEFIP, CODIGO, TIPO, NOME) VALUES (99, 'W8', 'R', 'Retorno')");
        sql("DELETE FROM MEDICO WHERE CODIGO IN (9807, 9808)");
        sql("INSERT INTO MEDICO (CODIGO, NOME, PERITO) VALUES (9807, 'Clinica WS', 'N')");
        sql("INSERT INTO MEDICO (CODIGO, NOME, PERITO) VALUES (9808, 'Perito WS', 'S')");
        sql("DELETE FROM CID WHERE CODIGO = 'Z97'");
        sql("INSERT INTO CID (CODIGO, NOME) VALUES ('Z97', 'Influenza')");
        sql("DELETE FROM TIPO_DOCUMENTO WHERE CODIGO = 98");
        sql("INSERT INTO TIPO_DOCUMENTO (CODIGO, NOME) VALUES (98, 'Atestado')");
    }

    /**
     * A request with only the required parts: the worker by identification type 2 with the CPF,
     * reduced SEFIP code 5, cause 91, exit W7 and return W8, leaving on 1 April and back on 15
     * April.
     */
    private static AfastamentoAddWsVo pedido(String cpf) {
        AfastamentoAddWsVo vo = new AfastamentoAddWsVo();
        vo.setTipoIdentificacaoTrabalhador(2);
        vo.setEntidade("F1");
        vo.setIdentificacaoTrabalhador(cpf);
        vo.setCodigoSefipReduzido(5);
        vo.setCodigoCausa("91");
        vo.setCodigoSefipSaida("W7");
        vo.setCodigoSefipRetorno("W8");
        vo.setDataSaida(date("2024-04-01"));
        vo.setDataRetorno(date("2024-04-15"));
        return vo;
    }

    @Test
    void postsAbsenceAndReadsItBack() throws Exception {
        AfastamentoAddWsVo vo = pedido("12312312300");
        vo.setCodigoMedico(9807);
        vo.setCodigoCidMedico("Z97");
        vo.setCodigoPerito(9808);
        vo.setCodigoTipoDocumentoSaida(98);
        vo.setNumeroDocumentoSaida("AT-1");
        AfastamentoResponseWsVo r = service.processar(vo, "ws.user");
        // The count confirms each field landed in its column, the situation was set to 2 and the
        // calling user was recorded.
        assertEquals(1, TestDb.count("SELECT COUNT(*) FROM MOVTOSEFIP WHERE ID = ? AND CODMOVSEFIP_SAIDA = 'W7' AND CODMOVSEFIP_RETORNO = 'W8' "
                + "AND CAUSA = '91' AND CODIGO_AFASTAMENTO = 5 AND SITUACAO = '2' AND DTINICIO = '2024-04-01' AND MEDICO = 9807 AND PERITO = 9808 "
                + "AND DOC_SAIDA_TIPO = 98 AND DOC_SAIDA_NUMERO = 'AT-1' AND USUARIO_INCLUSAO_WS = 'ws.user'", r.getId()));
        assertEquals("1", r.getRegistro());
        // The end date is the request's return date.
        assertEquals(date("2024-04-15"), r.getDataFim());
        assertEquals("Nome 1", service.getBy(r.getId()).getNome());
        // Optional parts left out.
        service.processar(pedido("12312312300"), "ws.user");
        // Both absences of the worker are found, by key and through the other overload.
        assertEquals(2, service.getBy(new TrabalhadorPK("F1", "1")).size());
        assertEquals(2, service.getBy("F1", 1, 1).size());
        // The doctor's CID is stored as a linked row of type MEDICO for the first absence only.
        assertEquals(1, TestDb.count("SELECT COUNT(*) FROM CID_MOVTOSEFIP WHERE CID = 'Z97' AND TIPO_CID = 'MEDICO' AND ITEM_MOVTOSEFIP = ?", r.getId()));
    }

    @Test
    void refusesWithEveryErrorTogether() {
        // The CPF matches no worker, the cause and exit codes do not exist, 9808 is seeded as a
        // perito rather than a doctor, and ZZZ is no CID.
        AfastamentoAddWsVo vo = pedido("00000000000");
        vo.setCodigoCausa("XX");
        vo.setCodigoSefipSaida("ZZ");
        vo.setCodigoMedico(9808);
        vo.setCodigoCidPerito("ZZZ");
        BusinessExceptionList e = assertThrows(BusinessExceptionList.class, () -> service.processar(vo, "ws.user"));
        // Messages come in the order the checks run, each ending with a newline, and a final one
        // names the identification given.
        assertEquals(List.of("O trabalhador informado não existe.\n", "O código da Causa informado não existe.\n",
                "O código SEFIP de saida informado não existe.\n",
                "O código do médico informado não existe.\n", "O código da CID do perito informado não existe.\n",
                " Não foi possivel lançar o afastamento para o trabalhador 00000000000"),
                e.getExceptions().stream().map(BusinessException::getMessage).collect(Collectors.toList()));
    }
}
