/*
 * Mutable holder for one grid day, with three entrada/saida pairs of Dates. Each slot has a
 * matching PontoWebStatus field with the same suffix, such as entrada1 with statusEntrada1. Lombok
 * provides the getters and setters.
 */
package br.com.zalleto.sipweb.vo;

import br.com.zalleto.sip.persistence.enums.PontoWebStatus;
import java.util.Date;
import lombok.Getter;
import lombok.Setter;

/** A day of the monthly punch grid: the six slots and the correction status of each. */
@Getter
@Setter
public class BatidaSipWebVo {

    /**
     * The day itself; the six slot Dates sit beside it.
     */
    private Date data;
    private Date entrada1;
    private Date saida1;
    private Date entrada2;
    private Date saida2;
    private Date entrada3;
    private Date saida3;
    private PontoWebStatus statusEntrada1;
    private PontoWebStatus statusSaida1;
    private PontoWebStatus statusEntrada2;
    private PontoWebStatus statusSaida2;
    private PontoWebStatus statusEntrada3;
    private PontoWebStatus statusSaida3;
}
