/*
 * Enum pairing yes and no with Boolean values: SIM is true and NAO is false.
 */
package br.com.zalleto.sip.persistence.enums.geral;

public enum SimNao {
    SIM(true), NAO(false);

    private final Boolean booleanValue;

    SimNao(Boolean booleanValue) { this.booleanValue = booleanValue; }

    public Boolean getBooleanValue() { return booleanValue; }
}
