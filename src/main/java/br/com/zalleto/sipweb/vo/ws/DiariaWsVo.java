/*
 * Immutable, serializable per-diem: its dates, destination, quantity and value.
 */
package br.com.zalleto.sipweb.vo.ws;

import java.io.Serializable;
import java.util.Date;
import lombok.AllArgsConstructor;
import lombok.Getter;

/** A per-diem as the web service returns it. */
@Getter
@AllArgsConstructor
public class DiariaWsVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date dataInicio;
    private Date dataFim;
    private String destino;
    private Double quantidade;
    private Double valor;
}
