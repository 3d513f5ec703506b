/*
 * Refuses attendance login for a worker, found by CPF and not in situation DESLIGADO, who is on
 * leave, on vacation or on licença-prêmio today. Each check is a COUNT query that conta builds
 * from an entity fragment plus the shared WORKER conditions. The checks run in that order and the
 * first hit throws, so its message names the reason.
 */
package br.com.zalleto.sip.business.impl;

import br.com.zalleto.sip.business.api.LoginService;
import br.com.zalleto.sip.business.util.exception.TrabalhadorAusenteException;
import br.com.zalleto.sip.persistence.entity.TrabalhadorSituacao;
import java.util.Date;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class LoginServiceImpl implements LoginService {

    /**
     * The leading space and trailing "AND " let it sit between "WHERE" and each date condition.
     */
    private static final String WORKER = " x.trabalhador.documentosPessoais.cpf = :cpf AND x.trabalhador.situacao <> :desligado AND ";

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @Override
    public void validaLoginAcessoFrequencia(String cpf) throws TrabalhadorAusenteException {
        // An open-ended leave, where dataFim is null, counts as current.
        if (conta("MovimentoSefip x WHERE" + WORKER + "x.dataInicio <= :hoje AND (x.dataFim IS NULL OR x.dataFim >= :hoje)", cpf)) {
            throw new TrabalhadorAusenteException("Acesso Negado. Trabalhador afastado.");
        }
        if (conta("FeriasMovimento x WHERE" + WORKER + "x.gozoInicio <= :hoje AND x.gozoFim >= :hoje", cpf)) {
            throw new TrabalhadorAusenteException("Acesso Negado. Trabalhador em férias.");
        }
        if (conta("LicencaPremioMovimento x WHERE" + WORKER + "x.gozoInicio <= :hoje AND x.gozoFim >= :hoje", cpf)) {
            throw new TrabalhadorAusenteException("Acesso Negado. Trabalhador em licença-prêmio.");
        }
    }

    private boolean conta(String from, String cpf) {
        // All three parameters are bound on every call, and JPA rejects binding a name the query
        // lacks, so each fragment must use :cpf, :desligado and :hoje. hoje is bound as a DATE, so
        // the clock time is dropped.
        return em.createQuery("SELECT COUNT(x) FROM " + from, Long.class)
                .setParameter("cpf", cpf)
                .setParameter("desligado", TrabalhadorSituacao.DESLIGADO.getCodigo())
                .setParameter("hoje", new Date(), javax.persistence.TemporalType.DATE)
                .getSingleResult() > 0;
    }
}
