/*
 * Declares the local contract for listing, saving and removing SipwebSolicitacaoAfastamento
 * requests for a Trabalhador.
 */
package br.com.zalleto.sipweb.api;

import br.com.zalleto.sip.persistence.entity.SipwebSolicitacaoAfastamento;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sipweb.exception.SolicitacaoSipwebException;

import java.util.List;

import javax.ejb.Local;

@Local
public interface SolicitacaoAfastamentoService {

    public List<SipwebSolicitacaoAfastamento> getSolicitacoes(Trabalhador trabalhador);

    /**
     * Saving declares only CloneNotSupportedException, while removing below declares only
     * SolicitacaoSipwebException.
     */
    public SipwebSolicitacaoAfastamento salvarSolicitacao(SipwebSolicitacaoAfastamento solicitacao) throws CloneNotSupportedException;

    public void removerSolicitacao(SipwebSolicitacaoAfastamento solicitacao) throws SolicitacaoSipwebException;
}
