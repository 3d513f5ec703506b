/*
 * Round-trips one leave request through SolicitacaoAfastamentoService, taken from SipwebContainer.
 * Saving assigns a protocol and gives the attached PDF an id. Listing by the worker's key then
 * returns the request as PENDENTE with the same PDF bytes, and removing it leaves that list empty.
 * The three steps share the saved entity and have to run in this order.
 */
package br.com.zalleto.sipweb.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalleto.sip.persistence.entity.SipwebSolicitacaoAfastamento;
import br.com.zalleto.sip.persistence.entity.SipwebSolicitacaoPdf;
import br.com.zalleto.sip.persistence.entity.SipwebSolicitacaoSituacao;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.api.SolicitacaoAfastamentoService;
import org.junit.jupiter.api.Test;

class SolicitacaoAfastamentoServiceImplTest {

    private final SolicitacaoAfastamentoService service = SipwebContainer.lookup(SolicitacaoAfastamentoServiceImpl.class);

    @Test
    void savesListsAndRemovesWithPdf() throws Exception {
        SipwebSolicitacaoAfastamento s = new SipwebSolicitacaoAfastamento();
        s.setEntidade("BAF");
        s.setRegistro("1");
        s.setSolicitacaoPdf(new SipwebSolicitacaoPdf());
        s.getSolicitacaoPdf().setPdf("%PDF-1.4 atestado".getBytes());
        // The entity returned by salvarSolicitacao, not s, is the one later handed to
        // removerSolicitacao.
        SipwebSolicitacaoAfastamento salva = service.salvarSolicitacao(s);
        assertNotNull(salva.getProtocolo());
        assertNotNull(salva.getSolicitacaoPdf().getId());

        Trabalhador t = new Trabalhador();
        t.setTrabalhadorPK(new TrabalhadorPK("BAF", "1"));
        // The worker is matched only through TrabalhadorPK("BAF", "1"), the same entidade and
        // registro set on s. get(0) takes the first request listed for that key.
        SipwebSolicitacaoAfastamento lida = service.getSolicitacoes(t).get(0);
        assertEquals(SipwebSolicitacaoSituacao.PENDENTE, lida.getSituacaoRh());
        assertArrayEquals("%PDF-1.4 atestado".getBytes(), lida.getSolicitacaoPdf().getPdf());

        service.removerSolicitacao(salva);
        assertTrue(service.getSolicitacoes(t).isEmpty());
    }
}
