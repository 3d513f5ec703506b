/*
 * Declares the local contract for SipwebSolicitacaoCursoExtra requests: saving a request under a
 * code, approving or rejecting one by a String code, and listing requests either by worker key or
 * by subdivisions, worker, situation and a date range.
 */
package br.com.zalleto.sipweb.api;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.SipwebSolicitacaoCursoExtra;
import br.com.zalleto.sip.persistence.entity.SipwebSolicitacaoSituacao;
import br.com.zalleto.sip.persistence.entity.Subdivisao;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sipweb.exception.SolicitacaoSipwebException;

import java.util.Date;
import java.util.List;

import javax.ejb.Local;

@Local
public interface SolicitacaoCursoExtraService {

    /**
     * Approval and rejection both take a String code and return the updated request, declaring
     * SolicitacaoSipwebException.
     */
    public SipwebSolicitacaoCursoExtra rejeitarSolicitacao(String codigo) throws SolicitacaoSipwebException;

    public SipwebSolicitacaoCursoExtra aprovarSolicitacao(String codigo) throws SolicitacaoSipwebException;

    /**
     * Declares both CloneNotSupportedException and BusinessException.
     */
    public SipwebSolicitacaoCursoExtra salvarSolicitacao(SipwebSolicitacaoCursoExtra solicitacao, String codigo) throws CloneNotSupportedException, BusinessException;

    public List<SipwebSolicitacaoCursoExtra> getSolicitacoes(TrabalhadorPK trabalhadorPK);

    /**
     * Overloads the single-worker query with subdivision, situation and date-range filters.
     */
    public List<SipwebSolicitacaoCursoExtra> getSolicitacoes(List<Subdivisao> subdivisoes, Trabalhador trabalhador, SipwebSolicitacaoSituacao situacao, Date data13Inicio, Date data13Fim);

}
