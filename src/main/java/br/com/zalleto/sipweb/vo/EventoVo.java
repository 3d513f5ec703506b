/*
 * Serializable mutable payslip line with code, name and reference text, built with Lombok's
 * no-args constructor and setters.
 */
package br.com.zalleto.sipweb.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** One payslip line. */
@Getter
@Setter
@NoArgsConstructor
public class EventoVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String codigo;
    private String nome;
    private String referencia;
    /**
     * Earnings and deductions are separate nullable Double fields.
     */
    private Double provento;
    private Double desconto;
}
