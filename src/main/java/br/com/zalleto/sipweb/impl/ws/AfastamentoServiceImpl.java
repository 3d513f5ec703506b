/*
 * Looks up one worker's leave movements that overlap a reference period and returns them as
 * AfastamentoVo rows built directly by a JPQL constructor expression. The query runs through the
 * container-injected EntityManager outside any transaction, because the class-level NOT_SUPPORTED
 * attribute suspends a caller's transaction.
 */
package br.com.zalleto.sipweb.impl.ws;

import br.com.zalleto.sip.persistence.entity.TrabalhadorSituacao;
import br.com.zalleto.sipweb.api.ws.AfastamentoService;
import br.com.zalleto.sipweb.vo.ws.pressem.AfastamentoVo;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class AfastamentoServiceImpl implements AfastamentoService {

	@PersistenceContext(unitName = "sipwebPU")
	private EntityManager em;

	@Override
	public List<AfastamentoVo> findListBy(String registroTrabalhador, Date primeiroDiaReferencia, Date ultimoDiaRefrencia) {

		// A movement is kept when any clause holds: it is an open-ended leave in the AFASTADO
		// situation that began by the last day, or it starts inside the period, or it ends after
		// the first day and starts by the last day. For a period from day 1 to day 30, a leave
		// running from the previous month to day 10 passes the third clause. The left joins keep
		// movements that have no cause or no leave code.
		final String jpql
				= new StringBuilder().append("select new ").append(AfastamentoVo.class.getName()).append("( ")
				.append("ms.dataInicio, ")
				.append("ms.dataFim, ")
				.append("ms.causaCodigo || ' - ' || c.nome , ")
				.append("cast(ms.codigoAfastamentoId as string) || ' - ' || ca.nome, ")
				.append("(ms.dataFim - ms.dataInicio), ")
				.append("ms.situacao ")
				.append(") ")
				.append("from MovimentoSefip ms ")
				.append("left join ms.codigoAfastamento ca ")
				.append("left join ms.causa c ")
				.append("where ms.registro = :registroTrabalhador ")
				.append("and ( ")
				.append("((ms.situacao = :afastado) and (ms.dataInicio <= :ultimoDia) and (ms.dataFim is null)) ")
				.append("or (ms.dataInicio between  :primeiroDia and :ultimoDia) ")
				.append("or ((ms.dataFim > :primeiroDia) and (ms.dataInicio <= :ultimoDia)) ")
				.append("or ((ms.dataFim > :ultimoDia) and (ms.dataInicio <=:ultimoDia)) ")
				.append(") ")
				.toString();

		List<AfastamentoVo> afastamentos = em.createQuery(jpql)
				.setParameter("registroTrabalhador", registroTrabalhador)
				.setParameter("afastado", TrabalhadorSituacao.AFASTADO.getCodigo())
				.setParameter("primeiroDia", primeiroDiaReferencia)
				.setParameter("ultimoDia", ultimoDiaRefrencia)
				.getResultList();

		return afastamentos;
	}

}
