/*
 * Mutable key for one group of the payroll accounting summary: division, subdivision, unit and
 * bond codes plus a registration number, each filled by its setter.
 */
package br.com.zalleto.sipweb.vo;

import java.io.Serializable;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A group of the payroll accounting summary (division, subdivision, unit, bond or worker). */
@Getter
@Setter
@NoArgsConstructor
public class ResumoContabilFolhaPagamentoVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String divisaoCodigo;
    private String subdivisaoCodigo;
    private String unidadeCodigo;
    private String vinculoCodigo;
    private Integer matricula;
}
