package br.com.zalleto.sip.persistence.entity;

import java.util.Arrays;
import java.util.List;

/** Placeholders of a template letter; the code is what the text carries, e.g. [NOME_TRABALHADOR]. */
public enum SipWebRequerimentoOptions {
    NOME_TRABALHADOR, CPF, RG, ENDERECO, ADMISSAO, CARGO_INICIAL, CARGO_ATUAL, DIVISAO, SUBDIVISAO, LOCAL_TRABALHO,
    UNIDADE_ORCAMENTARIA, NOME_ENTIDADE, CIDADE_UF, DATA, DATA_EXTENSO;

    /**
     * Wraps the constant name in brackets, so DATA_EXTENSO gives "[DATA_EXTENSO]". Renaming a
     * constant changes the placeholder that templates must carry.
     */
    public String getCode() {
        return "[" + name() + "]";
    }

    public static List<SipWebRequerimentoOptions> getList() {
        // A fixed-size list over a fresh copy of values(), so adding or removing elements throws.
        return Arrays.asList(values());
    }
}
