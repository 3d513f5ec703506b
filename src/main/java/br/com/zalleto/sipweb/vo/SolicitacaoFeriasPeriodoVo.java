/*
 * Immutable, serializable acquisition period of vacations, with its leave and payment state.
 */
package br.com.zalleto.sipweb.vo;

import java.io.Serializable;
import java.util.Date;
import lombok.AllArgsConstructor;
import lombok.Getter;

/** An acquisition period of vacations a worker may ask leave on. */
@Getter
@AllArgsConstructor
public class SolicitacaoFeriasPeriodoVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer codigo;
    private Date aquisitivoInicio;
    private Date aquisitivoFim;
    /**
     * vencido and pago are Boolean objects, so besides true and false they may be null.
     */
    private Boolean vencido;
    private Boolean pago;
    private Short diasgozorestante;
    private Date gozoInicio;
    private Date gozoFim;
    private Short diasPagtoRestante;
}
