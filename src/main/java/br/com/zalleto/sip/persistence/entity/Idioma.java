/*
 * Six languages, each with a one-character code and a Portuguese display name. The codes run 1 to
 * 5 and jump to 9 for any other language.
 */
package br.com.zalleto.sip.persistence.entity;

/** Languages a worker may declare; stored by code. */
public enum Idioma {
    INGLES("1", "Inglês"), ESPANHOL("2", "Espanhol"), FRANCES("3", "Francês"), ALEMAO("4", "Alemão"), ITALIANO("5", "Italiano"),
    OUTRO("9", "Outro");

    /**
     * codigo, not the constant name or ordinal, is the stable value; since toString returns it,
     * string concatenation also yields the code.
     */
    private final String codigo;
    private final String descricao;

    Idioma(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    /** The stored code, as the registration-change forms show it. */
    @Override
    public String toString() {
        return codigo;
    }
}
