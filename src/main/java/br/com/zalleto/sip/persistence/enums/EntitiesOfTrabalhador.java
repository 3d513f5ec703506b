/*
 * Enum of association names, used as flags to choose which lazy links of a worker get loaded.
 */
package br.com.zalleto.sip.persistence.enums;

/** Associations of Trabalhador that TrabalhadorService.findBy initialises on request. */
public enum EntitiesOfTrabalhador {
    ENTIDADE, CARGO_ATUAL, CARGO_INICIAL, CARGO_NIVEL, DIVISAO, SUBDIVISAO, LOCAL_TRABALHO, UNIDADE, VINCULO,
    ATIVIDADE, CATEGORIA_FUNCIONAL, SALARIO_ATUAL, SALARIO_INICIAL, CAMPOS_USUARIO
}
