/*
 * Lists political offices, with NAO_AGENTE_POLITICO as the none value.
 */
package br.com.zalleto.sip.persistence.entity;

/** Political office a cargo stands for (CARGOS.CLASSIFICACAO_AGENTE_POLITICO, stored by name). */
public enum ClassificacaoAgentePolitico {
    NAO_AGENTE_POLITICO, PREFEITO, VICE_PREFEITO, PRESIDENTE_CAMARA, VICE_PRESIDENTE_CAMARA, SECRETARIO, VEREADOR;

    /**
     * Every office other than the none value counts, so a new constant is political by default.
     */
    public boolean isAgentePolitico() {
        return this != NAO_AGENTE_POLITICO;
    }
}
