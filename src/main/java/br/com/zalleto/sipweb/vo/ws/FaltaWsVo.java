/*
 * Immutable absence row: the event's code and name, the day and the number of days.
 */
package br.com.zalleto.sipweb.vo.ws;

import java.util.Date;
import lombok.AllArgsConstructor;
import lombok.Getter;

/** An absence as the web service returns it: event code and name, day, days. */
@Getter
@AllArgsConstructor
public class FaltaWsVo {

    private String codigo;
    private String nome;
    private Date data;
    private Double dias;
}
