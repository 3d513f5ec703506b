/*
 * Declares the local contract for saving a SipwebSolicitacaoAdiantamento with a calculation type
 * and listing requests by a worker id string.
 */
package br.com.zalleto.sipweb.api;

import br.com.zalleto.sip.persistence.entity.SipwebSolicitacaoAdiantamento;
import br.com.zalleto.sipweb.exception.SolicitacaoSipwebException;

import java.util.List;

import javax.ejb.Local;

@Local
public interface SolicitacaoAdiantamentoService {

    /**
     * The calculation type is a boxed Integer, so null may be passed.
     */
    public SipwebSolicitacaoAdiantamento salvarSolicitacao(SipwebSolicitacaoAdiantamento solicitacaoAdiantamento, Integer tipoCalculo) throws SolicitacaoSipwebException, CloneNotSupportedException;

    public List<SipwebSolicitacaoAdiantamento> getSolicitacoes(String trabalhdorId);

}
