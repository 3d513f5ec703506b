/*
 * Subclass of SipwebParametros that adds only a serialVersionUID; it inherits all state and
 * behaviour.
 */
package br.com.zalleto.sipweb.util;

import br.com.zalleto.sip.persistence.entity.SipwebParametros;

/** The portal settings as the request beans take them (a detached copy of SipwebService.getParams()). */
public class SipwebParamsHelper extends SipwebParametros {

    private static final long serialVersionUID = 1L;
}
