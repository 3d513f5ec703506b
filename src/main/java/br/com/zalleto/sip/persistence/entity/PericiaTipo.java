/*
 * Old-model examination kinds, each with a fixed flag saying whether it can lead to leave.
 */
package br.com.zalleto.sip.persistence.entity;

/** Kinds of examination (old model); some put the worker on leave. */
public enum PericiaTipo {
    /**
     * Only LICENCA_SAUDE and ACIDENTE_TRABALHO carry true.
     */
    ADMISSIONAL(false), LICENCA_SAUDE(true), ACIDENTE_TRABALHO(true), READAPTACAO(false);

    private final boolean afastamento;

    PericiaTipo(boolean afastamento) {
        this.afastamento = afastamento;
    }

    /** Whether the examination can put the worker on leave. */
    public boolean isAfastamento() {
        return afastamento;
    }
}
