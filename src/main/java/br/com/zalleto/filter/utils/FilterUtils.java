/*
 * buildQuery makes the JPQL text from a FilterEntity's query and models; setParamenters then binds
 * the same parameters on the Query created from that text.
 */
package br.com.zalleto.filter.utils;

import br.com.zalleto.filter.model.FilterEntity;
import br.com.zalleto.filter.model.FilterModel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.persistence.Query;

/** Turns filter conditions into a JPQL WHERE clause and binds their values. */
public final class FilterUtils {

    private FilterUtils() {
    }

    /** The query with a WHERE clause (or AND, when it has one) holding the conditions that have a value, joined by OR when ou. */
    public static String buildQuery(String query, List<FilterModel> models, boolean ou) {
        List<String> conds = new ArrayList<>();
        if (models != null) {
            for (FilterModel m : models) {
                // A null valor drops the condition, and setParamenters skips the same models,
                // which keeps the text and the bindings in step.
                if (m.getValor() != null) {
                    boolean in = "IN".equalsIgnoreCase(m.getOperador());
                    // IN adds parentheses, e.g. 'e.status IN (:st)'; other operators give 'e.x =
                    // :p'.
                    conds.add(m.getAtributo() + " " + m.getOperador() + (in ? " (:" + m.getParametro() + ")" : " :" + m.getParametro()));
                }
            }
        }
        StringBuilder sb = new StringBuilder(query);
        // Any whitespace-bounded WHERE in any case, even one inside a subquery, switches the
        // keyword to AND.
        sb.append(query.toUpperCase().matches("(?s).*\\sWHERE\\s.*") ? " AND " : " WHERE ");
        // Parentheses keep OR-joined conditions apart from the base WHERE; with no conditions, '1
        // = 1' keeps the clause valid.
        sb.append(conds.isEmpty() ? "1 = 1" : "(" + String.join(ou ? " OR " : " AND ", conds) + ")");
        return sb.toString();
    }

    public static void setParamenters(FilterEntity fe, Query q) {
        for (Map.Entry<String, Object> p : fe.getDefaultParameters().entrySet()) {
            q.setParameter(p.getKey(), p.getValue());
        }
        for (FilterModel m : fe.getModels()) {
            if (m.getValor() != null) {
                q.setParameter(m.getParametro(), m.getValor());
            }
        }
    }
}
