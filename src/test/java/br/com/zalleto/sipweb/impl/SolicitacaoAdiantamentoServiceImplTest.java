/*
 * Checks saving salary-advance requests for worker BAD/1. The ceiling is passed as the second
 * argument of salvarSolicitacao. The cases cover an amount above the ceiling, an invalid month, a
 * past year, an amount exactly at the ceiling, and a second request while one is pending. nova
 * writes the month with String.valueOf, so January is "1" and not "01".
 */
package br.com.zalleto.sipweb.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import br.com.zalleto.sip.persistence.entity.SipwebSolicitacaoAdiantamento;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.api.SolicitacaoAdiantamentoService;
import br.com.zalleto.sipweb.exception.SolicitacaoSipwebException;
import java.time.LocalDate;
import org.junit.jupiter.api.Test;

class SolicitacaoAdiantamentoServiceImplTest {

    private final SolicitacaoAdiantamentoService service = SipwebContainer.lookup(SolicitacaoAdiantamentoServiceImpl.class);

    private SipwebSolicitacaoAdiantamento nova(int ano, int mes, double valor) {
        Trabalhador t = new Trabalhador();
        t.setTrabalhadorPK(new TrabalhadorPK("BAD", "1"));
        SipwebSolicitacaoAdiantamento s = new SipwebSolicitacaoAdiantamento();
        s.setTrabalhador(t);
        s.setPagamentoAno(String.valueOf(ano));
        s.setPagamentoMes(String.valueOf(mes));
        s.setValorAdiantamento(valor);
        return s;
    }

    @Test
    void savesWithinCeilingAndOnePendingAtATime() throws Exception {
        SolicitacoesTestData.entidade("BAD", 0);
        SolicitacoesTestData.trabalhador("BAD", "1", "20202020202", null);
        int proximoAno = LocalDate.now().getYear() + 1;

        // 600 is above the ceiling of 500.
        assertThrows(SolicitacaoSipwebException.class, () -> service.salvarSolicitacao(nova(proximoAno, 1, 600), 500));
        // Month 13 does not exist and is refused.
        assertThrows(SolicitacaoSipwebException.class, () -> service.salvarSolicitacao(nova(proximoAno, 13, 100), 500));
        // Two years before next year is the previous year, already past.
        assertThrows(SolicitacaoSipwebException.class,
                () -> service.salvarSolicitacao(nova(proximoAno - 2, 12, 100), 500));
        // An amount equal to the ceiling is accepted, and the saved request gets a protocol.
        assertNotNull(service.salvarSolicitacao(nova(proximoAno, 1, 500), 500).getProtocolo());
        // Refused even though the month differs and 100 fits the ceiling, because the earlier
        // request is still pending.
        assertThrows(SolicitacaoSipwebException.class, () -> service.salvarSolicitacao(nova(proximoAno, 2, 100), 500));

        // Requests are found by the worker's CPF; only the one accepted save is there.
        assertEquals(1, service.getSolicitacoes("20202020202").size());
    }
}
