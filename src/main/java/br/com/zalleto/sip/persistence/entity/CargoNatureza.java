package br.com.zalleto.sip.persistence.entity;

/** Nature of a cargo (CARGOS.NATUREZA, stored by name). */
public enum CargoNatureza {
    EFETIVO("Efetivo"), COMISSAO("Comissão"), FUNCAO_DE_CONFIANCA("Função de Confiança"), FUNCAO_GRATIFICADA("Função Gratificada"),
    EMPREGO_PUBLICO("Emprego Público"), CARGO_QUADRO_SUPLEMENTAR("Cargo do Quadro Suplementar"), TEMPORARIO("Temporário");

    private final String descricao;

    CargoNatureza(String descricao) { this.descricao = descricao; }

    public String getDescricao() { return descricao; }
}
