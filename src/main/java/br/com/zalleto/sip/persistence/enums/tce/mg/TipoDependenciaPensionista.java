/*
 * Maps payroll kinship codes to TCE-MG dependency codes. Lookup goes by kinship code, and the
 * TCE-MG code is read through getId.
 */
package br.com.zalleto.sip.persistence.enums.tce.mg;

/** Dependency of a pensioner on the deceased, TCE-MG codes; the payroll's kinship code maps to it. */
public enum TipoDependenciaPensionista {
    /**
     * The two codes are the same for every constant except OUTRAS, where kinship "9" becomes
     * TCE-MG "10".
     */
    CONJUGE("1", "1"), FILHO("2", "2"), ENTEADO("3", "3"), PAI_MAE("4", "4"), COMPANHEIRO("5", "5"), OUTRAS("9", "10");

    private final String parentesco;
    private final String id;

    TipoDependenciaPensionista(String parentesco, String id) {
        this.parentesco = parentesco;
        this.id = id;
    }

    public String getId() { return id; }

    /** The kind of a kinship code (PENSIONISTA.PARENTESCO); null when none. */
    public static TipoDependenciaPensionista ofParentesco(String parentesco) {
        for (TipoDependenciaPensionista t : values()) {
            // The input is trimmed, so " 9 " gives OUTRAS, while null or an unmatched code gives
            // null.
            if (parentesco != null && t.parentesco.equals(parentesco.trim())) {
                return t;
            }
        }
        return null;
    }
}
