/*
 * Two constants whose names are the stored letters; getName exposes name() as a bean property, for
 * code that reads properties rather than calling methods.
 */
package br.com.zalleto.sip.persistence.entity;

/** Sex of a person; stored by name's first letter (M/F). */
public enum Sexo {
    M("Masculino"), F("Feminino");

    private final String label;

    Sexo(String label) { this.label = label; }

    public String getLabel() { return label; }

    /** The stored letter. */
    public String getName() { return name(); }
}
