/*
 * Declares the local EJB contract for EventuaisExterno entities. It covers listing per worker and
 * reference, save and delete, a paged count-and-list query, homologate and reject actions,
 * conversion into Falta or Eventuais, a duplicate check, lookups for Divisao, Subdivisao and
 * Unidade, and three report builders. The paged pair shares the same eight filters, so a caller
 * counts with one method and fetches slices with the same filters. Report methods return an
 * OutputStream and declare JRException from JasperReports.
 */
package br.com.zalleto.sipweb.api;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.persistence.entity.Divisao;
import br.com.zalleto.sip.persistence.entity.Evento;
import br.com.zalleto.sip.persistence.entity.EventoPK;
import br.com.zalleto.sip.persistence.entity.Eventuais;
import br.com.zalleto.sip.persistence.entity.EventuaisExterno;
import br.com.zalleto.sip.persistence.entity.Falta;
import br.com.zalleto.sip.persistence.entity.SituacaoEventuaisExternos;
import br.com.zalleto.sip.persistence.entity.Subdivisao;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.entity.Unidade;
import br.com.zalleto.sip.persistence.entity.Usuario;
import br.com.zalleto.sip.persistence.enums.geral.OrdemConsulta;
import br.com.zalleto.sipweb.vo.EventualExternoVo;

import java.io.OutputStream;
import java.util.Date;
import java.util.List;

import javax.ejb.Local;

import net.sf.jasperreports.engine.JRException;

@Local
public interface EventuaisExternoService {

    List<EventualExternoVo> getEventuaisByTrabalhadorReferencia(TrabalhadorPK trabalhadorPK, String referencia) throws BusinessException;

    void salvarEventual(EventuaisExterno eventual) throws BusinessException;

    void excluirEventual(Integer codigo) throws BusinessException;

    /**
     * Both Subdivisao lookups take a name and an entidade string, and the same pair exists for
     * Divisao.
     */
    List<Subdivisao> getSubdivicoesByNome(String nome, String entidade);

    List<Subdivisao> getSubdivisoesByNomeOrCodigo(String nome, String entidade);

    List<Unidade> getUnidadesByEntidadeDepdespesaNome(String entidade, String despesa);

    /**
     * Takes the same filters in the same order as getEventuaisExternos, minus the two leading
     * ints. Passing identical values keeps the count consistent with the rows listed.
     */
    Integer getEventuaisExternosCount(Date dataIni, Date dataFim, Divisao divisao, Subdivisao subDivisao, Unidade unidade, SituacaoEventuaisExternos s, Evento evento, OrdemConsulta filtroData);

    /**
     * The two leading ints are the only parameters the count method lacks, so they choose which
     * slice of the counted rows comes back.
     */
    List<EventuaisExterno> getEventuaisExternos(int primeiroRegistro, int quantidadeRegistros, Date dataIni, Date dataFim, Divisao divisao, Subdivisao subDivisao, Unidade unidade, SituacaoEventuaisExternos s, Evento evento, OrdemConsulta filtroData);

    /**
     * Only homologar also declares BusinessExceptionList, so one call over several entities can
     * report failures as a list, while rejeitar declares only BusinessException.
     */
    void homologar(List<EventuaisExterno> relef, Usuario usuarioLogado) throws BusinessException, BusinessExceptionList;

    void rejeitar(List<EventuaisExterno> relef, Usuario usuarioLogado) throws BusinessException;

    List<Divisao> getDivicoesByNome(String nome, String entidade);

    List<Divisao> getDivisoesByNomeOrCodigo(String nome, String entidade);

    /**
     * codigo is a boxed Integer and so accepts null, unlike the int month and year.
     */
    boolean isEventoDuplicado(Integer codigo, TrabalhadorPK trabalhadorPK, EventoPK eventoPk, int referenciames, int referenciaano);

    EventuaisExterno getEventualExternoByCodigo(int codigo);

    /**
     * The two overloads differ by parameter list: this one takes a Divisao list, an int report
     * type and a String, the other a prepared EventualExternoVo list and a boolean.
     */
    OutputStream getRelatorioEventuaisExternos(Trabalhador trabalhador, List<Divisao> listaDivisoes, Date dataIni, Date dataFim, int tipoRelatorio, String web) throws BusinessException, JRException;

    OutputStream getRelatorioEventuaisExternos(Trabalhador trabalhador, Date dataIni, Date dataFim, List<EventualExternoVo> listaRelef, boolean controlaLosangoPelaEmpresa) throws BusinessException, JRException;

    /**
     * createFalta and createEventual each build a different entity from an EventuaisExterno. The
     * first also takes month and year as boxed Integers, the second the acting Usuario.
     */
    Falta createFalta(EventuaisExterno eventual, Integer mes, Integer ano) throws BusinessException;

    Eventuais createEventual(EventuaisExterno eventual, Usuario usuarioLogado) throws BusinessException;

    OutputStream getRelatorioEventuaisExternosHomologacao(Trabalhador trabalhador, Date dataIni, Date dataFim, Divisao divisao, Subdivisao subDivisao, Unidade unidade, SituacaoEventuaisExternos s, Evento evento, OrdemConsulta filtroData) throws BusinessException, JRException;

}
