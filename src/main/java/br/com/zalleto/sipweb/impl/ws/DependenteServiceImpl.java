/*
 * Reads a worker's dependents as value objects through JPQL constructor expressions, in two
 * shapes. The full shape includes address, phone and benefit flags. The short shape has only name,
 * CPF, birth date, sex and kinship. Both take the entidade and registro from the given
 * TrabalhadorPK and run outside a transaction.
 */
package br.com.zalleto.sipweb.impl.ws;

import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sipweb.api.ws.DependenteService;
import br.com.zalleto.sipweb.vo.ws.DependenteWsVo;
import br.com.zalleto.sipweb.vo.ws.pressem.DependenteVo;

import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class DependenteServiceImpl implements DependenteService {

	@PersistenceContext(unitName = "sipwebPU")
	private EntityManager em;

	@Override
	public List<DependenteVo> findListBy(TrabalhadorPK pkTrabalhador) {

		// The 24 selected values must match a DependenteVo constructor in number, type and order,
		// so adding or moving a line here needs the same change there. Address and phone values
		// are read through the embedded d.endereco and d.telefone paths.
		final String jpql
				= new StringBuilder().append("select new ").append(DependenteVo.class.getName()).append("( ")
				.append("d.nome as nome, ")
				.append("d.dataNascimento as dataNascimento, ")
				.append("d.sexo as sexo, ")
				.append("d.localNascimento as localNascimento, ")
				.append("d.localNacimentoUf as localNacimentoUf, ")
				.append("d.parentesco as parentesco, ")
				.append("d.irrf as irrf, ")
				.append("d.deficiente as deficiente, ")
				.append("d.cpf as cpf, ")
				.append("d.rg as rg, ")
				.append("d.orgaoExpedidorUf as orgaoExpedidorUf, ")
				.append("d.estadoCivil as estadoCivil, ")
				.append("d.endereco.cep as cep, ")
				.append("d.endereco.logradouro as logradouro, ")
				.append("d.endereco.numero as numeroEndereco, ")
				.append("d.endereco.bairro as bairro, ")
				.append("d.endereco.complemento as complementoEndereco, ")
				.append("d.endereco.cidade as cidade, ")
				.append("d.endereco.uf as uf, ")
				.append("d.telefone.numeroOriginal as telefone, ")
				.append("d.email as email, ")
				.append("d.universitario as universitario, ")
				.append("d.salarioFamilia as salarioFamilia, ")
				.append("d.idade as idade")
				.append(") ")
				.append("from Dependente d ")
				.append("where d.dependentesPK.entidade = :entidade ")
				.append("and d.dependentesPK.registro = :registroTrabalhador ")
				.toString();

		// Filters on the fields of the dependent's own composite key.
		List<DependenteVo> dependentes = em.createQuery(jpql)
				.setParameter("entidade", pkTrabalhador.getEntidade())
				.setParameter("registroTrabalhador", pkTrabalhador.getRegistro())
				.getResultList();

		return dependentes;
	}

	@Override
	public List<DependenteWsVo> findListWsBy(TrabalhadorPK pkTrabalhador) {
		// Unlike findListBy, this filter walks d.trabalhador to reach the worker's key, which
		// makes the provider join the worker. The five values must match a DependenteWsVo
		// constructor in order.
		final String jpql
				= new StringBuilder().append("select new ").append(DependenteWsVo.class.getName()).append("( ")
				.append("d.nome as nome, ")
				.append("d.cpf as cpf, ")
				.append("d.dataNascimento as dataNascimento, ")
				.append("d.sexo as sexo, ")
				.append("d.parentesco as parentesco")
				.append(") ")
				.append("from Dependente d ")
				.append("where d.trabalhador.trabalhadorPK.entidade = :entidade ")
				.append("and d.trabalhador.trabalhadorPK.registro = :registro ")
				.toString();

		List<DependenteWsVo> dependentes = em.createQuery(jpql)
				.setParameter("entidade", pkTrabalhador.getEntidade())
				.setParameter("registro", pkTrabalhador.getRegistro())
				.getResultList();

		return dependentes;
	}
}
