/*
 * Local EJB contract for vacation requests. It covers saving by the worker or by the person in
 * charge, filtered listing, removal, approval or rejection by a hash, and reading vacation
 * movements and acquisition periods. Callers reach the implementation through this local view
 * only.
 */
package br.com.zalleto.sipweb.api;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.FeriasMovimento;
import br.com.zalleto.sip.persistence.entity.SipwebSolicitacaoFerias;
import br.com.zalleto.sip.persistence.entity.SipwebSolicitacaoSituacao;
import br.com.zalleto.sip.persistence.entity.Subdivisao;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.Unidade;
import br.com.zalleto.sipweb.exception.SolicitacaoSipwebException;
import br.com.zalleto.sipweb.util.SipwebParamsHelper;
import br.com.zalleto.sipweb.vo.SolicitacaoFeriasPeriodoVo;
import java.util.Date;
import java.util.List;
import javax.ejb.Local;

@Local
public interface SolicitacaoFeriasService {

    /**
     * Needs the web context and a parameter helper besides the request. It declares
     * BusinessException and CloneNotSupportedException, and callers must handle both.
     */
    SipwebSolicitacaoFerias salvarSolicitacao(SipwebSolicitacaoFerias solicitacao, String webContext, SipwebParamsHelper params) throws BusinessException, CloneNotSupportedException;

    void salvarSolicitacaoResponsavel(SipwebSolicitacaoFerias solicitacao);

    List<FeriasMovimento> getMovimentosDeFerias(int codigo);

    void removerSolicitacao(SipwebSolicitacaoFerias solicitacao) throws SolicitacaoSipwebException;

    /**
     * Filters arrive as separate lists and values, including a period given by start and end
     * dates.
     */
    List<SipwebSolicitacaoFerias> getSolicitacoes(List<Subdivisao> subdivisoes, List<Unidade> unidades, Trabalhador trabalhador, SipwebSolicitacaoSituacao situacao, Date periodoInicio, Date periodoFim);

    List<SipwebSolicitacaoFerias> getSolicitacoes(Trabalhador trabalhador);

    /**
     * Approval and rejection identify the request by a hash string alone and may throw
     * SolicitacaoSipwebException.
     */
    SipwebSolicitacaoFerias aprovarSolicitacao(String hash) throws SolicitacaoSipwebException;

    SipwebSolicitacaoFerias rejeitarSolicitacao(String hash) throws SolicitacaoSipwebException;

    /**
     * The flags are Boolean objects and the minimum year is a String, so null is a possible value
     * here.
     */
    List<SolicitacaoFeriasPeriodoVo> getPeriodosAquisitivos(String cpf, Boolean visualizarPeriodosPagos, String anoMinimoParaExibirPeridosDeFerias, Boolean exibirPeriodoAquisitivoVencido);
}
