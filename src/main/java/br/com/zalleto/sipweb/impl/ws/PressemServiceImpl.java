/*
 * Builds one page of servants for a company's reference month, with each servant filled with
 * dependents, payroll movements and leaves. It resolves the Referencia through ReferenciaService
 * and fetches the page from ServidorService. It then calls DependenteService, MovimentoService and
 * AfastamentoService once per servant, so a full page of 50 costs 150 further queries.
 */
package br.com.zalleto.sipweb.impl.ws;

import br.com.zalleto.sip.business.api.ReferenciaService;
import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.Referencia;
import br.com.zalleto.sip.persistence.entity.ReferenciaTipo;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sipweb.api.ws.AfastamentoService;
import br.com.zalleto.sipweb.api.ws.DependenteService;
import br.com.zalleto.sipweb.api.ws.MovimentoService;
import br.com.zalleto.sipweb.api.ws.PressemService;
import br.com.zalleto.sipweb.api.ws.ServidorService;
import br.com.zalleto.sipweb.vo.ws.pressem.ServidorVo;

import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class PressemServiceImpl implements PressemService {

	@PersistenceContext(unitName = "sipwebPU")
	private EntityManager em;
	@EJB
	private ReferenciaService referenciaService;
	@EJB
	private ServidorService servidorService;
	@EJB
	private DependenteService dependenteService;
	@EJB
	private MovimentoService movimentoService;
	@EJB
	private AfastamentoService afastamentoService;

	@Override
	public List<ServidorVo> getListBy(String empresa, String mes, String ano, ReferenciaTipo tipoReferancia, int start, int maxResult)
			throws BusinessException {

		// Caps the page size at 50. The start value and smaller or negative sizes are passed on
		// without checks.
		if (maxResult > 50) {
			throw new IllegalArgumentException("Máximo de registros permitidos por página é 50.");
		}
		// A null tipoReferancia throws NullPointerException here, before any lookup.
		Referencia referencia = referenciaService.findBy(empresa, mes, ano, tipoReferancia.getCodigo());
		if (referencia == null) {
			throw new BusinessException("Não foi encontrado referência para os valores informados.", new Throwable("Entidade não encontrada"));
		}
		List<ServidorVo> servidores = servidorService.findListBy(referencia.getCodigo(), start, maxResult);
		if (servidores != null) {
			for (ServidorVo servidor : servidores) {
				// The empresa argument serves as the entidade of the worker key. Movements are
				// looked up by the reference code, and leaves by the reference's first and last
				// day.
				servidor.setDependentes(dependenteService.findListBy(new TrabalhadorPK(empresa, servidor.getRegistro())));
				servidor.setMovimentos(movimentoService.findListBy(referencia.getCodigo(), servidor.getRegistro()));
				servidor.setAfastamentos(afastamentoService.findListBy(servidor.getRegistro(), referencia.getPrimeiroDia(), referencia.getUltimoDia()));
			}
		}
		return servidores;
	}
}
