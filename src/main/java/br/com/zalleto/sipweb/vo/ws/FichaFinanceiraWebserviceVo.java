/*
 * Mutable, serializable root of the financial-record feed, holding a single entity.
 */
package br.com.zalleto.sipweb.vo.ws;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** Financial-record feed of one entity. */
@Getter
@Setter
@NoArgsConstructor
public class FichaFinanceiraWebserviceVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private EntidadeFichaFinanceiraWsVo entidade;
}
