/*
 * Mutable, serializable payslip served by the web service, built by the builder or the setters. It
 * nests the bases, the leave list and the payslip lines, and flattens the entity's data, the
 * worker, the hours, the payment date and whether the reference is closed.
 */
package br.com.zalleto.sipweb.vo.ws;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A payslip as served by the web service. */
@Getter
@Setter
@lombok.Builder
@NoArgsConstructor
@AllArgsConstructor
public class HoleriteWsVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The three nested wrappers come first; the fields below describe the entity, the worker, the
     * working hours and the payment.
     */
    private BasesVoWs bases;
    private MovimentoSefipListWsVo movimentosSefip;
    private EventosHoleriteWsVo eventos;
    private String nomeEntidade;
    private String enderecoEntidade;
    private String cidadeEntidade;
    private String ufEntidade;
    private String cnpjEntidade;
    private TrabalhadorWebserviceMiniVo trabalhadorWebserviceMiniVo;
    private String cbo;
    private String referenciaSalarial;
    private Double horasSemanal;
    private Double horasMes;
    private Double horasEfetivas;
    private Integer diasSemana;
    private Date dataPagto;
    private Boolean referenciaEncerrada;
}
