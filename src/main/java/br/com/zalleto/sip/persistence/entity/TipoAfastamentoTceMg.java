/*
 * Leave kinds with their fixed AFAST codes.
 */
package br.com.zalleto.sip.persistence.entity;

/** Leave kinds the TCE-MG layouts treat apart (codes of the AFAST file). */
public enum TipoAfastamentoTceMg {
    /**
     * The codes are strings, so the leading zero in "07" and "08" is kept.
     */
    LICENCA_MEDICA("07"), INSS("08"), OUTROS("99");

    private final String codigo;

    TipoAfastamentoTceMg(String codigo) { this.codigo = codigo; }

    public String getCodigo() { return codigo; }
}
