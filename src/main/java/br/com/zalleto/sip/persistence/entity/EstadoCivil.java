/*
 * Maps marital statuses to one-character codes and back. The codes run from '1' to '6', then jump
 * to '9'.
 */
package br.com.zalleto.sip.persistence.entity;

/** Marital status; the code is the one-character value kept by the payroll. */
public enum EstadoCivil {
    SOLTEIRO('1', "Solteiro"), CASADO('2', "Casado"), DIVORCIADO('3', "Divorciado"), VIUVO('4', "Viúvo"),
    SEPARADO('5', "Separado"), UNIAO_ESTAVEL('6', "União estável"), OUTROS('9', "Outros");

    private final Character codigo;
    private final String nome;

    EstadoCivil(Character codigo, String nome) {
        this.codigo = codigo;
        this.nome = nome;
    }

    public Character getCodigo() { return codigo; }

    public String getNome() { return nome; }

    /**
     * Does a linear search by code, and an unknown or null code returns null. For example, of('7')
     * gives null, while of('9') gives OUTROS.
     */
    public static EstadoCivil of(Character codigo) {
        for (EstadoCivil e : values()) {
            if (e.codigo.equals(codigo)) {
                return e;
            }
        }
        return null;
    }
}
