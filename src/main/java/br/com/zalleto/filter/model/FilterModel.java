/*
 * Plain data holder that FilterUtils reads: buildQuery writes atributo, operador and parametro
 * into the WHERE text, and setParamenters binds valor under parametro, skipping null values.
 */
package br.com.zalleto.filter.model;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** One filter condition: JPQL path, operator (=, <>, >, LIKE, IN, ...), parameter name and value (unset value: condition left out). */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class FilterModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String atributo;
    private String operador;
    private String parametro;
    private Object valor;
}
