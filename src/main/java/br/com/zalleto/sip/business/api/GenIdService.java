/*
 * Source of numeric ids for the entities the services save.
 */
package br.com.zalleto.sip.business.api;

import javax.ejb.Local;

@Local
public interface GenIdService {

    /**
     * The next value of the named Firebird generator (sequence).
     */
    Long getNext(String generatorName);
}
