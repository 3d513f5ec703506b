/*
 * Local EJB contract for licença-prêmio requests. It covers saving by the worker or by the person
 * in charge, filtered listing, removal, approval or rejection by a hash, and reading movements and
 * acquisition periods. It mirrors the vacation request service, with different key types.
 */
package br.com.zalleto.sipweb.api;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.LicencaPremioMovimento;
import br.com.zalleto.sip.persistence.entity.LicencaPremioPK;
import br.com.zalleto.sip.persistence.entity.SipwebSolicitacaoLicencaPremio;
import br.com.zalleto.sip.persistence.entity.SipwebSolicitacaoSituacao;
import br.com.zalleto.sip.persistence.entity.Subdivisao;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.entity.Unidade;
import br.com.zalleto.sipweb.exception.SolicitacaoSipwebException;
import br.com.zalleto.sipweb.util.SipwebParamsHelper;
import br.com.zalleto.sipweb.vo.SolicitacaoLicencaPremioPeriodoVo;
import java.util.Date;
import java.util.List;
import javax.ejb.Local;

@Local
public interface SolicitacaoLicencaPremioService {

    /**
     * Needs the web context and a parameter helper besides the request. It declares
     * CloneNotSupportedException and BusinessException.
     */
    SipwebSolicitacaoLicencaPremio salvarSolicitacao(SipwebSolicitacaoLicencaPremio solicitacao, String webContext, SipwebParamsHelper params) throws CloneNotSupportedException, BusinessException;

    void salvarSolicitacaoResponsavel(SipwebSolicitacaoLicencaPremio solicitacao);

    /**
     * Movements are looked up by the composite LicencaPremioPK, whereas vacation movements take an
     * int code.
     */
    List<LicencaPremioMovimento> getMovimentosDeLicencasPremios(LicencaPremioPK licencaPremioPK);

    void removerSolicitacao(SipwebSolicitacaoLicencaPremio solicitacao) throws SolicitacaoSipwebException;

    List<SipwebSolicitacaoLicencaPremio> getSolicitacoes(List<Subdivisao> subdivisoes, List<Unidade> unidades, Trabalhador trabalhador, SipwebSolicitacaoSituacao situacao, Date periodoInicio, Date periodoFim);

    /**
     * This overload filters by a TrabalhadorPK, whereas the vacation counterpart takes a whole
     * Trabalhador.
     */
    List<SipwebSolicitacaoLicencaPremio> getSolicitacoes(TrabalhadorPK trabalhadorPK);

    /**
     * Approval and rejection identify the request by a hash string alone and may throw
     * SolicitacaoSipwebException.
     */
    SipwebSolicitacaoLicencaPremio aprovarSolicitacao(String hash) throws SolicitacaoSipwebException;

    SipwebSolicitacaoLicencaPremio rejeitarSolicitacao(String hash) throws SolicitacaoSipwebException;

    /**
     * Periods are found from a CPF only, with none of the display flags the vacation version
     * takes.
     */
    List<SolicitacaoLicencaPremioPeriodoVo> getPeriodosAquisitivos(String cpf);
}
