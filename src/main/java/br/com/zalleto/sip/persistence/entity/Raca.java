/*
 * Each constant carries a numeric code and a display label. The codes skip numbers (1, 2, 4, 6, 8,
 * 9), so a code never equals its ordinal; INDIGENA, for example, is ordinal 0 but code 1.
 */
package br.com.zalleto.sip.persistence.entity;

/** Race/colour as the RAIS codes it. */
public enum Raca {
    INDIGENA(1, "Indígena"), BRANCA(2, "Branca"), PRETA(4, "Preta"), AMARELA(6, "Amarela"), PARDA(8, "Parda"), NAO_INFORMADO(9, "Não informado");

    private final int id;
    private final String label;

    Raca(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
