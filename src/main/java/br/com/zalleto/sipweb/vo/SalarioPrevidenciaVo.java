/*
 * Mutable, serializable pension figures of one worker for one month, as four Double amounts.
 */
package br.com.zalleto.sipweb.vo;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** Pension salary of a worker in a month: base, contribution, insured base and employer share. */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class SalarioPrevidenciaVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * registro and entidade identify the worker, and ano and mes the month, all as text.
     */
    private String registro;
    private String entidade;
    private String ano;
    private String mes;
    private Double base;
    private Double contribuicao;
    private Double baseSegurado;
    private Double patronal;
}
