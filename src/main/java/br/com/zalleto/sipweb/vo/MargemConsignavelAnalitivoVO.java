/*
 * Serializable pair of a CtrlMargemConsignavel and a MovimentacaoMargemConsignavelVO. It is built
 * only through Lombok's builder() and exposes getters only; any field left unset by the builder is
 * null.
 */
package br.com.zalleto.sipweb.vo;

import br.com.zalleto.sip.persistence.entity.CtrlMargemConsignavel;
import br.com.zalleto.sip.persistence.vo.MovimentacaoMargemConsignavelVO;
import java.io.Serializable;
import lombok.Builder;
import lombok.Getter;

/** Row of the analytic margin report: the margin issued and its movements. */
@Getter
@Builder
public class MargemConsignavelAnalitivoVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private CtrlMargemConsignavel ctrlMargemConsignavel;
    private MovimentacaoMargemConsignavelVO movimentacao;
}
