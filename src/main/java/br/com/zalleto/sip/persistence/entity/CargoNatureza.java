/*
 * Names cargo natures with display labels; the constants are stored by name, so renaming one
 * breaks existing rows.
 */
package br.com.zalleto.sip.persistence.entity;

/** Nature of a cargo (CARGOS.NATUREZA, stored by name). */
public enum CargoNatureza {
    EFETIVO("Efetivo"), COMISSAO("Comissão"), FUNCAO_DE_CONFIANCA("Função de Confiança"), FUNCAO_GRATIFICADA("Função Gratificada"),
    EMPREGO_PUBLICO("Emprego Público"), CARGO_QUADRO_SUPLEMENTAR("Cargo do Quadro Suplementar"), TEMPORARIO("Temporário");

    private final String descricao;

    CargoNatureza(String descricao) { this.descricao = descricao; }

    public String getDescricao() { return descricao; }

    /** The nature stored under this name; null if none. */
    public static CargoNatureza get(String nome) {
        for (CargoNatureza n : values()) {
            if (n.name().equals(nome == null ? null : nome.trim())) {
                return n;
            }
        }
        return null;
    }
}
