/*
 * Built through Lombok's builder and read through getters. Each of the three lists holds code,
 * description and value entries for one group of movements, and any list not given to the builder
 * stays null.
 */
package br.com.zalleto.sip.persistence.vo;

import br.com.zalleto.vo.CodigoDescricaoValorVO;
import java.io.Serializable;
import java.util.List;
import lombok.Builder;
import lombok.Getter;

/** The movements behind an analytic margin: basic pay, compulsory and optional consignments. */
@Getter
@Builder
public class MovimentacaoMargemConsignavelVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<CodigoDescricaoValorVO> remuneracoesBasicas;
    private List<CodigoDescricaoValorVO> consignacoesCompulsorias;
    private List<CodigoDescricaoValorVO> consignacoesFacultativas;
}
