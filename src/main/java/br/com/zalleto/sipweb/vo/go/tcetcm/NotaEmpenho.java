/*
 * Mutable holder of one commitment note: its budget codes, number, date and total value, all text
 * except the date and the value. NotaEmpenhoTypeAdapter fills it from JSON.
 */
package br.com.zalleto.sipweb.vo.go.tcetcm;

import java.util.Date;
import lombok.Getter;
import lombok.Setter;

/** A payroll commitment note (empenho) read from SCPI. */
@Getter
@Setter
public class NotaEmpenho {

    private String codPrograma;
    private String codOrgao;
    private String codUnidade;
    private String codFuncao;
    private String codSubFuncao;
    private String naturezaAcao;
    private String numeroSequencialProjetoAtividade;
    private String elementoDespesa;
    private String subElementoDespesa;
    private String numeroEmpenho;
    private Date dataEmpenho;
    private Double valorTotalEmpenho;
}
