/*
 * Declares the local session-bean contract through which callers look up Medico, Cid and Exame
 * records, list and save PericiaAgenda and PericiaAgendaNova bookings with their PericiaResposta
 * answers, maintain PericiaFormulario question forms, and render printable documents as
 * OutputStream. The interface declares no fields, so it holds no state, and each operation is one
 * independent call into the implementing bean. Checked BusinessException appears only on some
 * lookups and removals, so callers must check each signature for the errors it can raise.
 */
package br.com.zalleto.sipweb.api;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.Cid;
import br.com.zalleto.sip.persistence.entity.CodigoAfastamento;
import br.com.zalleto.sip.persistence.entity.Exame;
import br.com.zalleto.sip.persistence.entity.Medico;
import br.com.zalleto.sip.persistence.entity.MovimentoSefip;
import br.com.zalleto.sip.persistence.entity.Pericia;
import br.com.zalleto.sip.persistence.entity.PericiaAfastamentoNovo;
import br.com.zalleto.sip.persistence.entity.PericiaAgenda;
import br.com.zalleto.sip.persistence.entity.PericiaAgendaNova;
import br.com.zalleto.sip.persistence.entity.PericiaExame;
import br.com.zalleto.sip.persistence.entity.PericiaForm;
import br.com.zalleto.sip.persistence.entity.PericiaFormPergunta;
import br.com.zalleto.sip.persistence.entity.PericiaFormPerguntaOpcao;
import br.com.zalleto.sip.persistence.entity.PericiaFormResposta;
import br.com.zalleto.sip.persistence.entity.PericiaFormulario;
import br.com.zalleto.sip.persistence.entity.PericiaFormularioPergunta;
import br.com.zalleto.sip.persistence.entity.PericiaFormularioResposta;
import br.com.zalleto.sip.persistence.entity.PericiaNova;
import br.com.zalleto.sip.persistence.entity.PericiaResposta;
import br.com.zalleto.sip.persistence.entity.PericiaSituacaoTrabalhador;
import br.com.zalleto.sip.persistence.entity.Pessoa;
import br.com.zalleto.sip.persistence.entity.TipoExameEnum;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sipweb.vo.MovimentoSefipVo;

import java.io.OutputStream;
import java.util.Date;
import java.util.List;

import javax.ejb.Local;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
 * As an EJB local business interface it is reachable only from clients in the same application,
 * and its entity arguments pass by reference rather than being serialized.
 */
@Local
public interface PericiaMedicaService {


	public List<Medico> getMedicosPeritos(String nome);

	public List<PericiaAgenda> getConsultas(Medico medico, Date dataInicio, Date dataFim, Trabalhador trabalhador);

	/**
	 * Unlike getConsultas, this takes an extra Pessoa filter and returns the PericiaAgendaNova
	 * type, so the two cannot be swapped at a call site.
	 */
	public List<PericiaAgendaNova> getConsultasNova(Medico medico, Date dataInicio, Date dataFim, Trabalhador trabalhador, Pessoa pessoa);

	public List<PericiaFormPergunta> getPergunta(int tipo);

	public List<PericiaFormPerguntaOpcao> getPerguntaOpcoes(int id);

	public List<PericiaFormPergunta> getPerguntaEscolhaUnica(int id);

	public List<PericiaFormResposta> getResposta(int tipo);

	/**
	 * This and alterarStatusSima declare no checked exception, while alterarStatus below declares
	 * BusinessException, so only that one forces callers to handle a rejected status change.
	 */
	public PericiaAgendaNova alterarStatusPosFinalizacao(PericiaAgendaNova periciaAgendamento);

	public PericiaAgendaNova alterarStatusSima(PericiaAgendaNova periciaAgendamento);

	public PericiaSituacaoTrabalhador getSituacao(String codigo);

	public List<PericiaSituacaoTrabalhador> getSituacoes(TipoExameEnum tipo);

	public List<Cid> getCidByNome(String nome);

	/**
	 * The annotation requests NOT_SUPPORTED, under which a call runs with no transaction and any
	 * caller transaction is suspended; it is the only method here carrying a transaction
	 * attribute.
	 */
	@TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
	public List<Exame> getExameByNome(String nome);

	public PericiaAgenda salvarConsulta(PericiaAgenda agendamento);

	/**
	 * Four save variants share this family: the PericiaAgenda one returns the same type, while
	 * this one and the two below return a PericiaResposta, built from a PericiaNova plus exams,
	 * from a numeric code plus forms and exams, or with an absence and a MovimentoSefip.
	 */
	public PericiaResposta salvarConsulta(PericiaResposta resposta, PericiaNova pericia, List<PericiaExame> periciaExames);

	public PericiaResposta salvarConsultaAndSima(Integer codigo, PericiaResposta resposta, List<PericiaForm> formularios, List<Exame> exames);

	public PericiaResposta salvarConsultaAndAfastar(PericiaResposta resposta, PericiaNova pericia, PericiaAfastamentoNovo afastamento, MovimentoSefip movimento);

	public void removerConsulta(PericiaAgenda consulta) throws BusinessException;

	public PericiaAgendaNova alterarStatus(PericiaAgendaNova agendamento) throws BusinessException;

	public PericiaFormulario getFormulario(int formularioId) throws BusinessException;

	public void salvarFormulario(PericiaFormulario formulario);

	public void excluirFormulario(int i);

	public boolean isFormularioEditavel(int formularioId);

	public List<PericiaForm> getPericiaFormSima();

	/**
	 * Overload resolution depends on the second argument: getFormularios(1, null) binds to this
	 * String version, since null cannot convert to the primitive boolean of the other.
	 */
	public List<PericiaFormulario> getFormularios(Integer formularioId, String nome);

	public List<PericiaFormulario> getFormularios(Integer formularioId, boolean mostrarInativos);

	public List<Medico> getMedicos(String nomeMedico);

	public List<Cid> getCids();

	public List<Cid> getCids(String descricao);

	public List<Exame> getExames();

	public List<Exame> getExames(String descricao);

	/**
	 * The two-argument method is spelled getAfastramentosTipos, while the one- and zero-argument
	 * ones are getAfastamentosTipos, so they are separate names, not overloads of one.
	 */
	public List<CodigoAfastamento> getAfastramentosTipos(String codigo, String descricao);

	public List<CodigoAfastamento> getAfastamentosTipos(String codigo);

	public List<CodigoAfastamento> getAfastamentosTipos();

	public String getSefipSaida(String codigoSaida);

	public String getSefipEntrada(String codigoEntrada);

	public List<PericiaFormularioPergunta> getPerguntas(int codigo);

	public List<PericiaFormularioResposta> getRespostas(int codigo);

	public List<PericiaFormResposta> getRespostasByPericiaResposta(int perguntaRespostaId);

	public void salvarPericia(Pericia pericia) throws BusinessException;

	public List<Pericia> getPericias(Integer codigo, Date dataInicio, Date dataFim, TrabalhadorPK trabalhadorPK);

	public Pericia getPericia(Integer codigo) throws BusinessException;

	/**
	 * This and the other document methods return an OutputStream and declare a bare Exception, so
	 * callers must catch Exception itself.
	 */
	public OutputStream getComprovanteAgendamento(PericiaAgenda agenda) throws Exception;

	public OutputStream getGuiaPericiaMedica(Pericia pericia) throws Exception;

	/**
	 * All three parameters are boxed, so null is a legal argument for each, including
	 * exibirHistorico.
	 */
	public PericiaAgenda getPericiaAgendamento(Integer codigoPericiaMedica, Integer pericia, Boolean exibirHistorico) throws BusinessException;

	public PericiaResposta getPericiaResposta(Long verificadorRespostaInt);

	public OutputStream getConsultaPericiaMedica(PericiaAgendaNova periciaAgenda, PericiaResposta periciaResposta, List<PericiaFormResposta> respostas) throws Exception;

    public List<Cid> getCidPeritoByPericiaResposta(PericiaResposta resposta);

    public List<PericiaExame> getPericiaExames(PericiaNova periciaNova);
    
    public List<PericiaAgendaNova> getAgendamentoTrabalhadorByPeriod(String registro, Date dataInicio, Date dataFim);

	public List<MovimentoSefipVo> getAfastamentosTrabalhadorByLastDays(TrabalhadorPK trabalhadorPK, Integer dias);
	
	/**
	 * Takes no arguments and returns a boxed Integer, so callers must allow for null before
	 * unboxing.
	 */
	public Integer getIdPericiaExame();

}
