/*
 * Draws the next value of a named database generator, which other beans use to assign new integer
 * keys.
 */
package br.com.zalleto.sip.business.impl;

import br.com.zalleto.sip.business.api.GenIdService;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
public class GenIdServiceImpl implements GenIdService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    /**
     * The name is written unquoted, so Firebird reads it in upper case.
     */
    @Override
    public Long getNext(String generatorName) {
        // RDB$DATABASE has exactly one row, so one value comes back; its numeric type is read
        // through Number.
        Object next = em.createNativeQuery("SELECT GEN_ID(" + generatorName + ", 1) FROM RDB$DATABASE").getSingleResult();
        return ((Number) next).longValue();
    }
}
