/*
 * Checks the availability answer the service gives for a CPF, which is a flag plus a message. An
 * active worker is available. A dismissed worker and an unknown CPF get the same refusal. An
 * active worker with an open leave is refused as absent.
 */
package br.com.zalleto.sipweb.impl.ws;

import static br.com.zalleto.sipweb.TestDb.sql;
import static br.com.zalleto.sipweb.impl.ws.WsTestData.trabalhador;
import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.api.ws.TrabalhadorDisponivelWsService;
import br.com.zalleto.sipweb.vo.ws.TrabalhadorDisponivelWsVo;
import org.junit.jupiter.api.Test;

class TrabalhadorDisponivelWsServiceImplTest {

    private final TrabalhadorDisponivelWsService service = SipwebContainer.lookup(TrabalhadorDisponivelWsServiceImpl.class);

    /**
     * Both the flag and the exact message text, accented characters included, must match.
     */
    private void assertVo(Boolean disponivel, String mensagem, String cpf) {
        TrabalhadorDisponivelWsVo vo = service.findBy(cpf);
        assertEquals(disponivel, vo.getDisponivel());
        assertEquals(mensagem, vo.getMensagem());
    }

    @Test
    void acceptsAvailableAndRefusesDismissedUnknownOrAbsent() {
        WsTestData.clear("D1", "TRABALHADOR", "MOVTOSEFIP");
        trabalhador("D1", "1", "11100011100", null, "1", "2020-01-01");
        trabalhador("D1", "2", "22200022200", null, "3", "2020-01-01");
        trabalhador("D1", "3", "33300033300", null, "2", "2020-01-01");
        // The leave starts two days ago and has no end date, so it is still open today; GEN_ID
        // draws the ID from the database generator.
        sql("INSERT INTO MOVTOSEFIP (ID, EMPRESA, REGISTRO, DTINICIO, SITUACAO) VALUES (GEN_ID(GEN_MOVTOSEFIP, 1), 'D1', '3', CURRENT_DATE - 2, '2')");

        assertVo(true, "D\u00edsponivel", "11100011100");
        // A dismissed worker and a CPF with no worker at all receive the same refusal message.
        assertVo(false, "Acesso Negado. Trabalhador desligado ou inexistente.", "22200022200");
        assertVo(false, "Acesso Negado. Trabalhador desligado ou inexistente.", "99999999999");
        assertVo(false, "Acesso Negado. Trabalhador afastado.", "33300033300");
    }
}
