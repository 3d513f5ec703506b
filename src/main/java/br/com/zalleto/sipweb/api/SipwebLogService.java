/*
 * Declares a single local operation that persists a SipwebLog and may throw any Exception.
 */
package br.com.zalleto.sipweb.api;

import br.com.zalleto.sip.persistence.entity.SipwebLog;

import javax.ejb.Local;

@Local
public interface SipwebLogService {

	public void saveLog(SipwebLog log) throws Exception;

}
