/*
 * Two-value flag stored by ordinal, so NAO is 0 and SIM is 1.
 */
package br.com.zalleto.sip.persistence.entity;

/** Whether a worker accumulates public cargos; stored by ordinal (TrabalhadorTcmgo.acumuloCargo). */
public enum AcumuloCargoTcmgo {
    NAO, SIM
}
