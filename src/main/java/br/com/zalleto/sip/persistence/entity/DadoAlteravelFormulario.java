/*
 * Gives each form a fixed id from 1 to 7. The ids are set explicitly, so reordering the constants
 * keeps the stored ids.
 */
package br.com.zalleto.sip.persistence.entity;

/** Forms of the registration-change request; the id is kept in AlteracaoCadastralConfig.FORM. */
public enum DadoAlteravelFormulario {
    TRABALHADOR(1), DEPENDENTE(2), ENSINO_SUPERIOR(3), CURSO_EXTRA(4), IDIOMA(5), CONTA(6), EMPREGO_ANTERIOR(7);

    private final int id;

    DadoAlteravelFormulario(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
