/*
 * Declares the local contract for SipwebSolicitacaoFaltaAbonada requests: saving, approving,
 * rejecting and removing them, listing by worker, year or subdivision and unit filters, counting
 * pending and remaining requests per month or year, reading Feriado holidays, and producing a
 * history report into an OutputStream.
 */
package br.com.zalleto.sipweb.api;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.Feriado;
import br.com.zalleto.sip.persistence.entity.SipwebSolicitacaoFaltaAbonada;
import br.com.zalleto.sip.persistence.entity.SipwebSolicitacaoSituacao;
import br.com.zalleto.sip.persistence.entity.Subdivisao;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.entity.Unidade;
import br.com.zalleto.sip.persistence.vo.EntidadeMinVo;
import br.com.zalleto.sipweb.exception.SolicitacaoSipwebException;

import java.io.OutputStream;
import java.util.Date;
import java.util.List;

import javax.ejb.Local;

@Local
public interface SolicitacaoFaltaAbonadaService {

    public List<SipwebSolicitacaoFaltaAbonada> getSolicitacoes(TrabalhadorPK trabalhadorPK);

    /**
     * Approval and rejection here declare bare Exception, unlike the curso extra service, so
     * callers must catch Exception.
     */
    public SipwebSolicitacaoFaltaAbonada aprovarSolicitacao(String codigo) throws Exception;

    public SipwebSolicitacaoFaltaAbonada rejeitarSolicitacao(String codigo) throws Exception;

    public List<SipwebSolicitacaoFaltaAbonada> getSolicitacoes(List<Subdivisao> subdivisoes, List<Unidade> unidades, Trabalhador trabalhador, SipwebSolicitacaoSituacao situacao, Date data13Inicio, Date data13Fim);

    /**
     * The two counting overloads differ only by the extra int month; a call with two ints after
     * the key binds here, one int binds to the year-only version.
     */
    public int contarSolicitacoesPendentesPor(TrabalhadorPK trabalhadorPK, int mes, int ano);

    public int contarSolicitacoesPendentesPor(TrabalhadorPK trabalhadorPK, int ano);

    /**
     * Takes the year first, then the worker key, plus a Date, which is a different order from the
     * counting overloads above.
     */
    public int getQtdSolicitacoesRestantesAno(int ano, TrabalhadorPK trabalhadorPK, Date data);

    public int getQtdSolicitacoesPendentesMes(int ano, TrabalhadorPK trabalhadorPK, Date data);

    public SipwebSolicitacaoFaltaAbonada salvarSolicitacao(SipwebSolicitacaoFaltaAbonada solicitacao, String registroTrabalhadorEmpresa) throws BusinessException, CloneNotSupportedException;

    public List<Feriado> getFeriados();

    /**
     * The year is a boxed Integer here, so null can be passed.
     */
    public List<SipwebSolicitacaoFaltaAbonada> getSolicitacoes(TrabalhadorPK trabalhadorPK, Integer ano);

    /**
     * Declares only BusinessException, without the CloneNotSupportedException of
     * salvarSolicitacao.
     */
    public void salvarSolicitacaoAndFalta(SipwebSolicitacaoFaltaAbonada solicitacao, String codigo) throws BusinessException;

    /**
     * Takes the already fetched request list together with entity, worker and year, and returns
     * the report stream.
     */
    public OutputStream getRelatorioHistoricoFaltaAbonada(EntidadeMinVo entidade, Trabalhador trabalhador, Integer ano, List<SipwebSolicitacaoFaltaAbonada> solicitacoes) throws BusinessException;

    public void removerSolicitacao(SipwebSolicitacaoFaltaAbonada solicitacao) throws SolicitacaoSipwebException;
}
