/*
 * Lists one worker's payroll movements within one reference as MovimentoVo rows. Each row is
 * joined with its event and with the legal document that created the event, all in a single JPQL
 * query run outside a transaction.
 */
package br.com.zalleto.sipweb.impl.ws;

import br.com.zalleto.sip.persistence.entity.EventoClassificacao;
import br.com.zalleto.sipweb.api.ws.MovimentoService;
import br.com.zalleto.sipweb.vo.ws.pressem.MovimentoVo;

import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class MovimentoServiceImpl implements MovimentoService {

	@PersistenceContext(unitName = "sipwebPU")
	private EntityManager em;

	@Override
	public List<MovimentoVo> findListBy(Integer codigoReferencia, String registroTrabalhador) {

		// The conditions on m in the where clause drop rows where the left joins found no
		// movement, because comparisons with null are not true. The id of BASE_CALCULO is written
		// into the query text as a quoted literal, and natureza 'V' is excluded as a fixed
		// literal. Rows come back ordered by natureza descending. The ten values must match a
		// MovimentoVo constructor in order.
		final String jpql
				= new StringBuilder().append("select new ").append(MovimentoVo.class.getName()).append("( ")
				.append("m.eventoCodigo as codigoEvento, ")
				.append("e.nome as nomeEvento, ")
				.append("e.criacao.tipoLegalCodigo || ' - ' || tl.nome as tipoDocumentoCriacao, ")
				.append("e.criacao.numeroDocumento as numeroDocumentoCriacao, ")
				.append("e.criacao.data as dataCriacaoEvento, ")
				.append("m.prevfundo as fundoPrevidencia, ")
				.append("m.irrf as indiceIrrf, ")
				.append("m.natureza as natureza, ")
				.append("m.valor as valor, ")
				.append("m.refhollerit as holeriteReferencia ")
				.append(") ")
				.append("From Referencia r ")
				.append("left join r.basesList b ")
				.append("left join b.movimentoList m ")
				.append("left join m.evento e ")
				.append("left join e.criacao.tipolegalCriacao tl ")
				.append("where r.codigo = :codigoReferencia ")
				.append("and m.classificacao <> '").append(EventoClassificacao.BASE_CALCULO.getId()).append("' ")
				.append("and m.natureza <> 'V' ")
				.append("and m.registro = :registroTrabalhador ")
				.append("order by m.natureza desc ")
				.toString();

		List<MovimentoVo> movimentos = em.createQuery(jpql).setParameter("codigoReferencia", codigoReferencia)
				.setParameter("registroTrabalhador", registroTrabalhador)
				.getResultList();

		return movimentos;
	}
}
