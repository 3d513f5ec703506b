/*
 * Exercises the worker-notification service together with its filter service, both taken from
 * SipwebContainer and sharing one database. The helper saves a notification for entity "BNT" and,
 * when given a kind, attaches one filter of that kind and value. The single test builds filtered,
 * unfiltered, expired and inactive notifications. It then checks which ones a worker sees, a
 * direct lookup by filter kind and value, and the deletion of a filter and of a notification.
 */
package br.com.zalleto.sipweb.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import br.com.zalleto.sip.persistence.entity.FiltroNotifcaTrabalhador;
import br.com.zalleto.sip.persistence.entity.SipWebNotificaTrabalhador;
import br.com.zalleto.sip.persistence.entity.SipWebNotificaTrabalhadorFiltro;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.api.NotificaTrabFiltroService;
import br.com.zalleto.sipweb.api.NotificacaoTrabalhadorService;
import java.util.Date;
import java.util.Set;
import java.util.stream.Collectors;
import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.Test;

class NotificacaoTrabalhadorServiceImplTest {

    private final NotificacaoTrabalhadorService service = SipwebContainer.lookup(NotificacaoTrabalhadorServiceImpl.class);
    private final NotificaTrabFiltroService filtros = SipwebContainer.lookup(NotificaTrabFiltroServiceImpl.class);

    /**
     * The notification is saved first because its filter is built from the notification's primary
     * key. The filter's value belongs to the filter's own primary key, so it is set on that key
     * object before saving. A null kind yields a notification with no filter at all.
     */
    private SipWebNotificaTrabalhador nova(String descricao, FiltroNotifcaTrabalhador tipo, String valor) {
        SipWebNotificaTrabalhador n = service.makeNew("BNT");
        n.setDescricao(descricao);
        n.setMensagem("Mensagem " + descricao);
        service.salvar(n);
        if (tipo != null) {
            SipWebNotificaTrabalhadorFiltro f = filtros.makeNewBy(n.getSipWebNotificaTrabalhadorPK(), tipo);
            f.getSipWebNotificaTrabalhadorFiltroPK().setValor(valor);
            filtros.salvar(f);
        }
        return n;
    }

    @Test
    void workerSeesActiveNotificationsOfItsFiltersOrWithoutFilter() {
        SipWebNotificaTrabalhador doTrabalhador = nova("trabalhador", FiltroNotifcaTrabalhador.TRABALHADOR, "1");
        SipWebNotificaTrabalhador geral = nova("geral", null, null);
        SipWebNotificaTrabalhador outraDivisao = nova("divisao", FiltroNotifcaTrabalhador.DIVISAO, "D9");
        nova("cargo", FiltroNotifcaTrabalhador.CARGO, "C1");
        nova("local", FiltroNotifcaTrabalhador.LOCAL, "L1");
        SipWebNotificaTrabalhador vencida = nova("vencida", null, null);
        // The due date one day back and the "N" flag are set after the first save and saved again;
        // both notifications must then be left out of the worker's list at the assertion below.
        vencida.setDataVencimento(DateUtils.addDays(new Date(), -1));
        service.salvar(vencida);
        SipWebNotificaTrabalhador inativa = nova("inativa", null, null);
        inativa.setAtivo("N");
        service.salvar(inativa);

        // The worker has registro "1", cargo C1 and local L1, so it matches the TRABALHADOR "1",
        // CARGO and LOCAL filters and the unfiltered notification, but not the DIVISAO "D9" one.
        Trabalhador t = new Trabalhador();
        t.setTrabalhadorPK(new TrabalhadorPK("BNT", "1"));
        t.setCargoAtualCodigo("C1");
        t.setLocalTrabalhoCodigo("L1");
        Set<String> vistas = service.getAllListOfTrabalhador(t).stream().map(SipWebNotificaTrabalhador::getDescricao).collect(Collectors.toSet());
        assertEquals(Set.of("trabalhador", "geral", "cargo", "local"), vistas);
        // The division notification that the worker does not see is still reachable by querying
        // its filter kind and value directly.
        assertEquals("divisao", service.getListOfAtivosBy("BNT", "D9", FiltroNotifcaTrabalhador.DIVISAO).get(0).getDescricao());

        assertEquals("Mensagem geral", service.getBy(geral.getSipWebNotificaTrabalhadorPK()).getMensagem());
        SipWebNotificaTrabalhadorFiltro f = filtros.getListBy(doTrabalhador.getSipWebNotificaTrabalhadorPK()).get(0);
        filtros.excluir(f);
        assertEquals(0, filtros.getListBy(doTrabalhador.getSipWebNotificaTrabalhadorPK()).size());
        // After deletion, getBy returns null instead of throwing.
        service.excluir(outraDivisao);
        assertNull(service.getBy(outraDivisao.getSipWebNotificaTrabalhadorPK()));
    }
}
