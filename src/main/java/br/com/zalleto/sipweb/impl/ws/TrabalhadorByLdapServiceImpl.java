/*
 * Looks up a worker by LDAP user and active situation, returning the first match's key or throwing
 * ClassNotFoundException when nothing matches. The JPQL builds key objects directly, so no full
 * entities are loaded.
 */
package br.com.zalleto.sipweb.impl.ws;

import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.entity.TrabalhadorSituacao;
import br.com.zalleto.sipweb.api.tribunal.mg.TrabalhadorByLdapService;

import java.util.Arrays;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

/**
 * Runs outside any container transaction, since the method only reads.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class TrabalhadorByLdapServiceImpl implements TrabalhadorByLdapService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @Override
    public TrabalhadorPK findFirsAtivoBy(String usuarioLdap) throws ClassNotFoundException {

        // A JPQL constructor expression needs the fully qualified class name, so it is taken from
        // the class itself.
        String jqpl = new StringBuilder()
                .append(" select new ").append(TrabalhadorPK.class.getName())
                .append("(t.trabalhadorPK.entidade, t.trabalhadorPK.registro) ")
                .append("from Trabalhador  t ")
                .append("where t.usuarioLdap = :usuarioLdap ")
                .append("and t.situacao in :situacoesAtivos ")
                .toString();

        List<TrabalhadorPK> trabalhadores = em.createQuery(jqpl)
                .setParameter("usuarioLdap", usuarioLdap)
                .setParameter("situacoesAtivos", TrabalhadorSituacao.getCodigos(Arrays.asList(TrabalhadorSituacao.getAtivos())))
                .getResultList();

        if (trabalhadores != null && !trabalhadores.isEmpty()) {
            // The query has no ORDER BY, so when several rows match, which one comes first is not
            // fixed.
            return trabalhadores.get(0);
        } else {
            // no active worker linked to this LDAP user
            throw new ClassNotFoundException();
        }
    }
}
