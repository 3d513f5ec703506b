/*
 * Read-only row for the basic-food-basket delivery screen: the worker's key, name, entity name and
 * workplace name, passed to the constructor in that order.
 */
package br.com.zalleto.sip.persistence.vo;

import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Getter;

/** The worker shown at the delivery desk. */
@Getter
@AllArgsConstructor
public class EntregaCestaBasicaTrabalhadorVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private TrabalhadorPK pk;
    private String nome;
    private String nomeEntidade;
    private String nomeLocalTrabalho;
}
