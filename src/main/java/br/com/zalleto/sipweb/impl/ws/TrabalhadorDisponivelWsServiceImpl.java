/*
 * Tells whether a worker identified by CPF may use attendance access, returning a flag and a
 * message instead of throwing. It first counts workers with that CPF whose situation is not
 * DESLIGADO, then hands further checks to LoginService, and a TrabalhadorAusenteException from
 * those checks becomes a negative answer carrying its message.
 */
package br.com.zalleto.sipweb.impl.ws;

import br.com.zalleto.sip.business.api.LoginService;
import br.com.zalleto.sip.business.util.exception.TrabalhadorAusenteException;
import br.com.zalleto.sip.persistence.entity.TrabalhadorSituacao;
import br.com.zalleto.sipweb.api.ws.TrabalhadorDisponivelWsService;
import br.com.zalleto.sipweb.vo.ws.TrabalhadorDisponivelWsVo;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class TrabalhadorDisponivelWsServiceImpl implements TrabalhadorDisponivelWsService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @EJB
    private LoginService loginService;

    @Override
    public TrabalhadorDisponivelWsVo findBy(String cpf) {

        try {

            // The DESLIGADO code is concatenated into the query as a quoted literal, while the CPF
            // is a bound parameter.
            String jpql = " select count(t.trabalhadorPK.entidade) "
                + "from Trabalhador t "
                + "where t.documentosPessoais.cpf = :cpf "
                + "and t.situacao <> '" + TrabalhadorSituacao.DESLIGADO.getCodigo() + "' ";

            Long qtd = em.createQuery(jpql, Long.class).setParameter("cpf", cpf).getSingleResult();

            if (qtd == null || qtd == 0) {
                return new TrabalhadorDisponivelWsVo(Boolean.FALSE, "Acesso Negado. Trabalhador desligado ou inexistente.");
            }

            // Reached only when a worker who is not DESLIGADO exists; if this validation throws
            // TrabalhadorAusenteException, the catch below turns it into a FALSE answer.
            loginService.validaLoginAcessoFrequencia(cpf);

            return new TrabalhadorDisponivelWsVo(Boolean.TRUE, "D\u00edsponivel");
        } catch (TrabalhadorAusenteException e) {
            return new TrabalhadorDisponivelWsVo(Boolean.FALSE, e.getMessage());
        }
    }
}
