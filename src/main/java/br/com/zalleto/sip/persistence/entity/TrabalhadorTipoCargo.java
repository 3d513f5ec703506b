/*
 * Maps the one-character post-kind codes to constants. It offers lookup by code and the list of
 * permanent-kind codes for queries.
 */
package br.com.zalleto.sip.persistence.entity;

import java.util.Arrays;
import java.util.List;

/** Kind of post a worker holds (TRABALHADOR.TIPO_CARGO_INICIAL/ATUAL, BASES.TIPO_CARGO_ATUAL). */
public enum TrabalhadorTipoCargo {
    CARGO_EFETIVO("1"), EMPREGO_EFETIVO("2"), CONTRATO_TEMPORARIO("3"), COMISSAO_CONFIANCA("4");

    private final String codigo;

    TrabalhadorTipoCargo(String codigo) { this.codigo = codigo; }

    public String getCodigo() { return codigo; }

    /** The kind of the code; null when none matches. */
    public static TrabalhadorTipoCargo of(String codigo) {
        for (TrabalhadorTipoCargo t : values()) {
            // The input is trimmed before comparing, so " 3 " gives CONTRATO_TEMPORARIO, while
            // null or an unknown code gives null.
            if (codigo != null && t.codigo.equals(codigo.trim())) {
                return t;
            }
        }
        return null;
    }

    /** Codes of the permanent kinds (post or public job). */
    public static List<String> getCodigoTiposDeEfetivos() {
        // Returns a fixed-size list ["1", "2"], so adding to it throws
        // UnsupportedOperationException.
        return Arrays.asList(CARGO_EFETIVO.codigo, EMPREGO_EFETIVO.codigo);
    }
}
