/*
 * Functional situations, each with a display description, kept in the worker row by ordinal.
 */
package br.com.zalleto.sip.persistence.entity;

/** Functional situation of a worker; stored by ordinal (TRABALHADOR.SITUACAO_FUNCIONAL). */
public enum SituacaoFuncional {
    /**
     * Declaration order fixes the stored numbers: NAO_INFORMADO is 0 and CONTRATADO is 5.
     */
    NAO_INFORMADO("Não informado"),
    EFETIVO("Efetivo"),
    COMISSIONADO("Comissionado"),
    EFETIVO_EM_COMISSAO("Efetivo em comissão"),
    FUNCAO_DE_CONFIANCA("Função de confiança"),
    CONTRATADO("Contratado");

    private final String descricao;

    SituacaoFuncional(String descricao) { this.descricao = descricao; }

    public String getDescricao() { return descricao; }
}
