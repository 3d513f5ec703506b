/*
 * Checks the 13th-salary advance requests: listing, the entity limit, the total already requested,
 * and the rules applied on save. The payment year is taken from the clock, and the save branch
 * depends on the current month, because November, December and past months are refused. nova
 * builds an unsaved request for worker B13/1 with a month string and a percentage.
 */
package br.com.zalleto.sipweb.impl;

import static br.com.zalleto.sipweb.TestDb.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import br.com.zalleto.sip.persistence.entity.SipwebSolicitacao13Salario;
import br.com.zalleto.sip.persistence.entity.SipwebSolicitacaoSituacao;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.api.Solicitacao13SalarioService;
import br.com.zalleto.sipweb.exception.SolicitacaoSipwebException;
import java.time.LocalDate;
import org.junit.jupiter.api.Test;

class Solicitacao13SalarioServiceImplTest {

    private final Solicitacao13SalarioService service = SipwebContainer.lookup(Solicitacao13SalarioServiceImpl.class);
    /**
     * Taken from the clock so the seeded rows and the new requests always fall in the year of the
     * run.
     */
    private final String ano = String.valueOf(LocalDate.now().getYear());
    private final TrabalhadorPK pk = new TrabalhadorPK("B13", "1");

    private SipwebSolicitacao13Salario nova(String mes, double porcentagem) {
        Trabalhador t = new Trabalhador();
        t.setTrabalhadorPK(pk);
        SipwebSolicitacao13Salario s = new SipwebSolicitacao13Salario();
        s.setTrabalhador(t);
        s.setPagamentoAno(ano);
        s.setPagamentoMes(mes);
        s.setPorcentagem(porcentagem);
        return s;
    }

    @Test
    void listsTotalsAndAppliesTheRules() throws Exception {
        SolicitacoesTestData.entidade("B13", 0);
        SolicitacoesTestData.trabalhador("B13", "1", "13131313131", null);
        // An existing request of 20% for January of this year, keyed by protocol B13-1.
        sql("INSERT INTO SIPWEB_SOLICITACAO_13SALARIO (PROTOCOLO, EMPRESA, REGISTRO, SITUACAO, PAGTO_ANO, PAGTO_MES, PORCENTAGEM) "
                + "VALUES ('B13-1', 'B13', '1', 1, ?, '01', 20)", ano);
        sql("INSERT INTO REFERENCIA (CODIGO, EMPRESA, ANO, MES, TIPO) VALUES (91301, 'B13', ?, '02', '1')", ano);
        sql("UPDATE OR INSERT INTO MES (ANO, MES) VALUES (?, '02')", ano);
        sql("INSERT INTO EVENTOS (EMPRESA, CODIGO, NOME) VALUES ('B13', '912', 'Adiantamento 13')");
        // A February movement of event 912 paying 10% of the 13th, linked to reference 91301 of
        // this year.
        sql("INSERT INTO MOVIMENTO (CODIGO, EMPRESA, REGISTRO, REFERENCIA, EVENTO, PORCENTAGEM) VALUES (91301, 'B13', '1', 91301, '912', 10)");

        assertEquals(1, service.getSolicitacoes(pk).size());
        // The entity's limit as seeded by SolicitacoesTestData.entidade is 50%.
        assertEquals(50.0, service.getLimite13SalarioSolicitacao("B13"));
        // The total adds the 20% request and the 10% already paid: 20 + 10 = 30.
        assertEquals(30.0, service.getTotal13SalarioSolicitado(pk));

        // Month 11 is refused before any other rule, whatever the current date.
        assertEquals("O meses de Novembro e Dezembro não podem ser utilizados para pagamento.",
                assertThrows(SolicitacaoSipwebException.class, () -> service.salvarSolicitacao(nova("11", 10))).getMessage());
        int mes = LocalDate.now().getMonthValue();
        // Months up to October can still take a request in the current month; in November or
        // December there is no valid future month this year.
        if (mes <= 10) {
            String m = String.format("%02d", mes);
            // 50 − 30 leaves 20 of room, so 21% is refused and 20% is accepted.
            assertThrows(SolicitacaoSipwebException.class, () -> service.salvarSolicitacao(nova(m, 21)));
            SipwebSolicitacao13Salario s = service.salvarSolicitacao(nova(m, 20));
            assertEquals(SipwebSolicitacaoSituacao.PENDENTE, s.getSituacao());
            // A second request in the same payment month is refused while the first is pending,
            // even for 1%.
            assertEquals("Existe uma solicitação aprovada ou pendente neste mês de pagamento.",
                    assertThrows(SolicitacaoSipwebException.class, () -> service.salvarSolicitacao(nova(m, 1))).getMessage());
        } else {
            // October is already past in November or December, so the save fails on the date rule.
            assertEquals("O mês de pagamento deve ser no futuro.",
                    assertThrows(SolicitacaoSipwebException.class, () -> service.salvarSolicitacao(nova("10", 1))).getMessage());
        }
    }

    @Test
    void refusesWorkerNotInNormalSituation() {
        SolicitacoesTestData.entidade("B13", 0);
        SolicitacoesTestData.trabalhador("B13", "2", "13131313132", null);
        // Changes the worker's SITUACAO so that the save is refused for this worker.
        sql("UPDATE TRABALHADOR SET SITUACAO = '3' WHERE EMPRESA = 'B13' AND REGISTRO = '2'");
        SipwebSolicitacao13Salario s = nova("10", 1);
        s.getTrabalhador().setTrabalhadorPK(new TrabalhadorPK("B13", "2"));
        assertThrows(SolicitacaoSipwebException.class, () -> service.salvarSolicitacao(s));
    }
}
