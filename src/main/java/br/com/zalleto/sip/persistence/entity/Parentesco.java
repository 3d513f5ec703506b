/*
 * Lists dependant kinships with the payroll code and display text for each.
 */
package br.com.zalleto.sip.persistence.entity;

/** Kinship of a dependant; the code is the payroll's. */
public enum Parentesco {
    CONJUGE("1", "Cônjuge"), FILHO("2", "Filho(a)"), ENTEADO("3", "Enteado(a)"), PAI_MAE("4", "Pai/Mãe"),
    COMPANHEIRO("5", "Companheiro(a)"), OUTROS("9", "Outros");

    private final String codigo;
    private final String descricao;

    Parentesco(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    public String getCodigo() { return codigo; }

    public String getDescricao() { return descricao; }

    /**
     * Exact match on the code: "2" gives FILHO; "02", "6" or null give null, since no constant has
     * them.
     */
    public static Parentesco of(String codigo) {
        for (Parentesco p : values()) {
            if (p.codigo.equals(codigo)) {
                return p;
            }
        }
        return null;
    }
}
