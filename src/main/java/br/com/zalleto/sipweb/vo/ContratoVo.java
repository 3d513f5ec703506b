/*
 * Serializable holder for one TrabalhadorPK, with Lombok getters, setters and both no-args and
 * all-args constructors.
 */
package br.com.zalleto.sipweb.vo;

import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A contract (worker key) picked by the user. */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ContratoVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private TrabalhadorPK pk;
}
