/*
 * Enum of the twenty-seven federative units, whose constant names are the two-letter
 * abbreviations.
 */
package br.com.zalleto.sip.persistence.entity;

/** Brazilian states. */
public enum UF {
    AC, AL, AP, AM, BA, CE, DF, ES, GO, MA, MT, MS, MG, PA, PB, PR, PE, PI, RJ, RN, RS, RO, RR, SC, SP, SE, TO;

    /** The constant name (e.g. "MG"): shown, and stored in the UF columns. */
    public String getName() { return name(); }
}
