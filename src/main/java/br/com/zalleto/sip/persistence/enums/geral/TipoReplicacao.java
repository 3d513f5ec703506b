/*
 * Plain enum with no codes; each constant names an attribute that co-workers share.
 */
package br.com.zalleto.sip.persistence.enums.geral;

/** Co-workers an absence is copied to: those sharing the worker's cargo, division, hours, place, subdivision or unit. */
public enum TipoReplicacao {
    CARGO, DIVISAO, JORNADA, LOCAL_TRABALHO, SUB_DIVISAO, UNIDADE
}
