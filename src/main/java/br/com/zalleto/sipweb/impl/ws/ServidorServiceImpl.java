/*
 * Produces one page of servants for a reference as ServidorVo rows. Each row combines personal
 * documents, address, disability flags, hiring dates, current post and pension bases. A single
 * JPQL query starts from the Referencia, walks its bases to each worker and groups the rows so
 * that each distinct projection appears once. It then applies the caller's offset and page size.
 */
package br.com.zalleto.sipweb.impl.ws;

import br.com.zalleto.sip.persistence.entity.EventoClassificacao;
import br.com.zalleto.sipweb.api.ws.ServidorService;
import br.com.zalleto.sipweb.vo.ws.pressem.ServidorVo;

import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class ServidorServiceImpl implements ServidorService {

	@PersistenceContext(unitName = "sipwebPU")
	private EntityManager em;

	/**
	 * Takes the reference code plus a zero-based offset and a page size; PressemServiceImpl caps
	 * the size at 50 before calling. A worker is included only if their base has at least one
	 * movement that is neither BASE_CALCULO nor natureza 'V'. The where conditions on m drop all
	 * other workers, including those whose left join found no movement.
	 */
	@Override
	public List<ServidorVo> findListBy(Integer codigoReferencia, int start, int maxResult) {

		// The 48 values, indexed 0 to 47 in the trailing comments, must match a ServidorVo
		// constructor in number, type and order. nivelInstrucao passes the joined instruction
		// entity itself. basePatronal adds the monthly, 13th and vacation pension bases, counting
		// each null as 0.0, so 100.0, null and 20.0 yield 120.0.
		final String jpql
				= new StringBuilder().append("select new ").append(ServidorVo.class.getName()).append("( ")
				.append("t.matricula as matricula, ") //0
				.append("t.contrato as contrato, ") //1
				.append("t.trabalhadorPK.registro as registro, ") //2
				.append("t.nome as nome,") //3
				.append("t.documentosPessoais.cpf as cpf, ") //4
				.append("t.documentosPessoais.rg.numero as rg, ") //5
				.append("t.documentosPessoais.rg.orgaoEmissor as orgaoEmissorRg, ") //6
				.append("t.documentosPessoais.rg.uf as ufRg, ")//7
				.append("t.documentosPessoais.rg.dataEmissao as dataEmissaoRg, ") //8	
				.append("t.documentosPessoais.tituloEleitoral.numero as tituloEleitoral, ") //9
				.append("t.documentosPessoais.tituloEleitoral.zona as zonaEleitoral, ") //10
				.append("t.documentosPessoais.tituloEleitoral.secao as secaoEleitoral, ") //11
				.append("t.documentosPessoais.pis as pis,") //12
				.append("t.dadosPessoais.caracteristicasFisicas.sexo as sexo, ") //13
				.append("t.dadosPessoais.estadoCivil as estadoCivil, ") //14	
				.append("t.dataNascimento as dataNascimento, ") //15		
				.append("t.dadosPessoais.endereco.cep as cep, ") //16
				.append("t.dadosPessoais.endereco.logradouro as logradouro, ") //17
				.append("t.dadosPessoais.endereco.numero as numeroEndereco, ") //18
				.append("t.dadosPessoais.endereco.complemento as complementoEndereco, ") //19
				.append("t.dadosPessoais.endereco.bairro as bairro, ") //20
				.append("t.dadosPessoais.endereco.cidade as  cidade, ") //21
				.append("t.dadosPessoais.endereco.uf as uf, ") //22
				.append("t.dadosPessoais.telefone.numeroOriginal as telefone, ") //23
				.append("t.dadosPessoais.telefoneComercial.numeroOriginal as telefoneComercial, ") //24
				.append("t.dadosPessoais.celular.numeroOriginal as celular, ") //25
				.append("t.documentosPessoais.rg.nomePai as nomePai, ") //26
				.append("t.documentosPessoais.rg.nomeMae as nomeMae, ") //27
				.append("i as nivelInstrucao, ") //28
				.append("t.dadosPessoais.caracteristicasFisicas.molestiaGrave as haMolestiaGrave, ") //29	
				.append("t.dadosPessoais.caracteristicasFisicas.deficienciaFisica as deficienciaFisica, ") //30
				.append("t.dadosPessoais.caracteristicasFisicas.deficienciaRais as deficienciaRais, ") //31
				.append("t.dadosPessoais.caracteristicasFisicas.haDeficienciaFisica as haDeficienciaFisica, ") //32
				.append("t.dadosPessoais.caracteristicasFisicas.deficienciaVisual as haDeficienciaVisual, ") //33
				.append("t.dadosPessoais.caracteristicasFisicas.deficienciaAuditiva as haDeficienciaAuditiva, ") //34
				.append("t.dadosPessoais.caracteristicasFisicas.deficienciaMental as haDeficienciaMental, ") //35
				.append("t.dadosPessoais.caracteristicasFisicas.deficienciaIntelectual as haDeficienciaIntelectual, ") //36
				.append("t.dadosPessoais.caracteristicasFisicas.cidDeficiencia as cidDeficiencia, ") //37
				.append("t.situacaoFuncional as situacaoFuncional, ") //38
				.append("t.dataAdmissao as dataAdmissao, ") //39
				.append("t.dataAdmissaoUltimoCargo as dataAdmissaoUltimoCargo, ") //40
				.append("t.dataNomeacao as dataNomeacao, ") //41
				.append("t.dataPosse as dataPosse, ") //42
				.append("t.dataExercicio as dataExercicio, ") //43
				.append("t.cargoAtualCodigo as cargoAtualCodigo, ") //44
				.append("ca.nome as cargoAtual, ") //45
				.append("b.basePrevidenciaSegurado as basePrevidenciaSegurado, ") //46
				.append("(coalesce(b.basePrevidenciaMes, 0.0) + coalesce(b.basePrevidencia13, 0.0) + coalesce(b.basePrevidenciaFerias, 0.0)) as basePatronal ") //47
				.append(") ")
				.append("From Referencia r ")
				.append("left join r.basesList b ")
				.append("left join b.movimentoList m ")
				.append("left join b.trabalhador t ")
				.append("left join t.cargoAtual ca ")
				.append("left join t.dadosPessoais.instrucao i ")
				.append("where r.codigo = :codigoReferencia ")
				.append("and m.classificacao <> '").append(EventoClassificacao.BASE_CALCULO.getId()).append("' ")
				.append("and m.natureza <> 'V' ")
				.append("group by 1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,41,42,43,44,45,46,47,48 ")
				.append("order by t.nome asc ")
				.toString();

		// Joining movimentoList yields one row per movement. The group by lists positions 1 to 48,
		// one per selected item, which folds those rows back into one row per distinct projection.
		// setFirstResult and setMaxResults apply offset and limit to these grouped rows sorted by
		// name, so start 50 with maxResult 50 returns rows 51 to 100.
		return em.createQuery(jpql)
				.setParameter("codigoReferencia", codigoReferencia)
				.setFirstResult(start)
				.setMaxResults(maxResult)
				.getResultList();
	}
}
