/*
 * Read-only report line of a code, its description and an amount, built through the Lombok builder
 * and read by getters.
 */
package br.com.zalleto.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import lombok.Builder;
import lombok.Getter;

/** A code, its description and an amount (report line). */
@Getter
@Builder
public class CodigoDescricaoValorVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String codigo;
    private String descricao;
    private BigDecimal valor;
}
