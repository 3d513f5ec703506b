/*
 * Searches any entity type by reading its basic String attributes from the JPA metamodel and
 * building one OR-joined JPQL LIKE query; it only reads, so it runs outside transactions.
 */
package br.com.zalleto.sip.business.impl;

import br.com.zalleto.sip.business.api.AutoCompleteService;
import java.util.List;
import java.util.stream.Collectors;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.metamodel.Attribute;
import javax.persistence.metamodel.EntityType;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class AutoCompleteServiceImpl implements AutoCompleteService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @Override
    public <T> List<T> getForAutocomplete(Class<T> type, String valor) {
        return getForAutocomplete(type, valor, false, 10);
    }

    @Override
    public <T> List<T> getForAutocomplete(Class<T> type, String valor, boolean qualquerParte, int maxResults) {
        EntityType<T> entity = em.getMetamodel().entity(type);
        // Sorted so that the ORDER BY column and the order of the conditions stay the same across
        // calls.
        List<String> textos = entity.getSingularAttributes().stream()
                .filter(a -> a.getPersistentAttributeType() == Attribute.PersistentAttributeType.BASIC && a.getJavaType() == String.class)
                .map(Attribute::getName).sorted().collect(Collectors.toList());
        // Without a text attribute the WHERE clause would be empty, so the type is refused.
        if (textos.isEmpty()) {
            throw new IllegalArgumentException(type.getName() + " has no text attribute");
        }
        // A row matches when any of its text attributes matches, and results are ordered by the
        // alphabetically first attribute.
        String jpql = "SELECT e FROM " + entity.getName() + " e WHERE "
                + textos.stream().map(a -> "LOWER(e." + a + ") LIKE :valor").collect(Collectors.joining(" OR "))
                + " ORDER BY e." + textos.get(0);
        // Lower-cased to match LOWER() on the columns: 'Ab ' becomes 'ab%', or '%ab%' with
        // qualquerParte; null becomes '%', which matches any non-null text.
        String texto = valor == null ? "" : valor.trim().toLowerCase();
        return em.createQuery(jpql, type)
                .setParameter("valor", (qualquerParte ? "%" : "") + texto + "%")
                .setMaxResults(maxResults)
                .getResultList();
    }
}
