/*
 * Read-only record of the BigDecimal value set for one class and level of a post in an órgão.
 */
package br.com.zalleto.sip.persistence.vo.go.tcm;

import java.math.BigDecimal;
import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class QuadroPessoalClasseNivelVO {

    private String codigoOrgao;
    private String cargo;
    private String classe;
    private String nivel;
    private BigDecimal valor;
}
