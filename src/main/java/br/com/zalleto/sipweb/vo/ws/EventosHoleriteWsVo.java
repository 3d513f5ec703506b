/*
 * Mutable, serializable wrapper around the list of payslip lines sent in the feed.
 */
package br.com.zalleto.sipweb.vo.ws;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** Wrapper of the payslip lines in the feed. */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class EventosHoleriteWsVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<br.com.zalleto.sipweb.vo.EventoVo> eventos;
}
