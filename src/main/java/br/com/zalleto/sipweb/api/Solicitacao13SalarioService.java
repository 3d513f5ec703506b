/*
 * Declares the local contract for saving SipwebSolicitacao13Salario requests, listing a worker's
 * requests, and reading a yearly limit and a worker's requested total as Double values.
 */
package br.com.zalleto.sipweb.api;

import br.com.zalleto.sip.persistence.entity.SipwebSolicitacao13Salario;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sipweb.exception.SolicitacaoSipwebException;

import java.util.List;

import javax.ejb.Local;

@Local
public interface Solicitacao13SalarioService {

    /**
     * Declares CloneNotSupportedException beside SolicitacaoSipwebException, so both are checked
     * at every call site.
     */
    public SipwebSolicitacao13Salario salvarSolicitacao(SipwebSolicitacao13Salario solicitacao) throws CloneNotSupportedException, SolicitacaoSipwebException;

    public List<SipwebSolicitacao13Salario> getSolicitacoes(TrabalhadorPK trabalhadorPK);

    /**
     * The year is passed as a String, not a number.
     */
    public Double getLimite13SalarioSolicitacao(String ano);

    public Double getTotal13SalarioSolicitado(TrabalhadorPK trabalhadorPK);
}
