/*
 * Plain enum with no stored code of its own.
 */
package br.com.zalleto.sip.persistence.enums;

/** Who gave a CID of a leave: the worker's doctor or the employer's expert. */
public enum TipoCidEnum {
    MEDICO, PERITO
}
