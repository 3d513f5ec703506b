/*
 * Looks up workers for web-service callers through JPQL queries on an EntityManager, with
 * transactions not supported. The two single-worker lookups share one query template from
 * getSQLDefault, replace its placeholder with their own filter, bind the active situation codes,
 * and return the first matching key. findBiometrias lists card numbers with fingerprint data for
 * workers not yet dismissed. Each method reports an empty result with ClassNotFoundException
 * instead of returning null.
 */
package br.com.zalleto.sipweb.impl.ws;

import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.entity.TrabalhadorSituacao;
import br.com.zalleto.sipweb.api.tribunal.mg.TrabalhadorByService;
import br.com.zalleto.sipweb.vo.ws.TrabalhadorBiometriaWsVo;

import java.util.Arrays;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Stateless
public class TrabalhadorByServiceImpl implements TrabalhadorByService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @Override
    public TrabalhadorPK findFirstAtivoByLdap(String usuarioLdap) throws ClassNotFoundException {

        // The template's only "?" becomes the login filter, so the query selects the key of each
        // worker with this login whose situation is one of the active ones.
        final String jqpl = getSQLDefault().replace("?", "t.usuarioLdap = :usuarioLdap");

        List<TrabalhadorPK> trabalhadores = em.createQuery(jqpl)
            .setParameter("usuarioLdap", usuarioLdap)
            .setParameter("situacoesAtivos", TrabalhadorSituacao.getCodigos(Arrays.asList(TrabalhadorSituacao.getAtivos())))
            .getResultList();

        // Several matches can exist, and only the first in query order is returned; no match at
        // all ends in the exception below.
        if (trabalhadores != null && !trabalhadores.isEmpty()) {
            return trabalhadores.get(0);
        }

        throw new ClassNotFoundException();
    }

    @Override
    public TrabalhadorPK findFirstAtivoByCartaoPonto(String cartaoPonto) throws ClassNotFoundException {

        final String jqpl = getSQLDefault().replace("?", "t.ponto.numeroCartao = :cartaoPonto");

        List<TrabalhadorPK> trabalhadores = em.createQuery(jqpl)
            .setParameter("cartaoPonto", cartaoPonto)
            .setParameter("situacoesAtivos", TrabalhadorSituacao.getCodigos(Arrays.asList(TrabalhadorSituacao.getAtivos())))
            .getResultList();

        if (trabalhadores != null && !trabalhadores.isEmpty()) {
            return trabalhadores.get(0);
        }

        throw new ClassNotFoundException();
    }

    @Override
    public List<TrabalhadorBiometriaWsVo> findBiometrias() throws ClassNotFoundException {
        try {
            // Keeps workers with no dismissal date or one on or after today, and a missing card
            // number comes back as an empty string.
            String jpql = "SELECT new br.com.zalleto.sipweb.vo.ws.TrabalhadorBiometriaWsVo("
                + "COALESCE(t.ponto.numeroCartao, ''), b.digital)"
                + " FROM PessoaBiometria b"
                + " JOIN b.trabalhador t"
                + " WHERE (t.dataDemissao is null or t.dataDemissao >= current_date) ";

            List<TrabalhadorBiometriaWsVo> biometrias = em.createQuery(jpql).getResultList();

            if (biometrias.size() == 0) {
                throw new ClassNotFoundException();
            }

            return biometrias;
        } catch (Exception e) {
            throw new ClassNotFoundException();
        }
    }

    private String getSQLDefault() {
        StringBuilder jpql = new StringBuilder();
        jpql.append(" select new ").append(TrabalhadorPK.class.getName())
            .append("(t.trabalhadorPK.entidade, t.trabalhadorPK.registro) ")
            .append("from Trabalhador  t ")
            .append("where ? ")
            .append("and t.situacao in :situacoesAtivos ");

        return jpql.toString();
    }
}
