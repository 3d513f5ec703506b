/*
 * Writes audit log entries as insert-only records. A new entry gets its key from the GEN_SIPLOG
 * sequence and is persisted. An entry that already has a key is rejected, so existing logs are
 * never changed here.
 */
package br.com.zalleto.sipweb.impl;

import br.com.zalleto.sip.business.api.GenIdService;
import br.com.zalleto.sip.persistence.entity.SipwebLog;
import br.com.zalleto.sipweb.api.SipwebLogService;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
public class SipwebLogServiceImpl implements SipwebLogService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @EJB
    private GenIdService genIdService;

    @Override
    public void saveLog(SipwebLog log) throws Exception {
        if (log.getCodigo() == null) {
            log.setCodigo(genIdService.getNext("GEN_SIPLOG").intValue());
            em.persist(log);
        } else {
            // A log with any code already set is treated as an attempted change and refused, even
            // if it was never stored.
            throw new Exception("Não é permitido alteração de log");
        }
    }

}
