/*
 * Holds the base JPQL text, the conditions FilterUtils.buildQuery appends to it, and the fixed
 * parameters FilterUtils.setParamenters binds first; both collections start empty.
 */
package br.com.zalleto.filter.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A base JPQL query with the user's filter conditions and the parameters the base query always binds. */
@Getter
@Setter
@NoArgsConstructor
public class FilterEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String query;
    private List<FilterModel> models = new ArrayList<>();
    private Map<String, Object> defaultParameters = new HashMap<>();

    /**
     * Null both for an unknown name and for a name bound to null.
     */
    public Object findDefaultParameter(String name) {
        return defaultParameters.get(name);
    }
}
