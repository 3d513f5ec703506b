/*
 * Maps each cargo requirement to its code in the TCE-MG layout: the database keeps the constant's
 * name, and getCodigo gives the layout code.
 */
package br.gov.mg.tce.persistence.entity;

/** Requirement of a cargo in the TCE-MG layout (CARGO_TCEMG.REQUISITO, stored by name). */
public enum RequisitoCargoTceMg {
    PROFESSOR("1"), OUTRAS("99");

    private final String codigo;

    RequisitoCargoTceMg(String codigo) { this.codigo = codigo; }

    public String getCodigo() { return codigo; }
}
