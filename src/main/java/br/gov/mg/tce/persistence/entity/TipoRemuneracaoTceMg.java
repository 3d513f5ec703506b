/*
 * Maps each event remuneration kind to its TCE-MG layout code. The database keeps the constant's
 * name, and getCodigo gives the code as a two-digit string.
 */
package br.gov.mg.tce.persistence.entity;

/** Remuneration kind of an event in the TCE-MG layout (EVENTO_TCEMG.TIPO_REMUNERACAO, stored by name). */
public enum TipoRemuneracaoTceMg {
    VENCIMENTO("01"), PAGAMENTO_RETROATIVO("09"), OUTROS("99");

    private final String codigo;

    TipoRemuneracaoTceMg(String codigo) { this.codigo = codigo; }

    public String getCodigo() { return codigo; }
}
