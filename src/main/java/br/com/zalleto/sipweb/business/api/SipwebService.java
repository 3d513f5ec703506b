package br.com.zalleto.sipweb.business.api;

import br.com.zalleto.sip.persistence.entity.SipwebParametros;
import javax.ejb.Local;

/** Settings of the portal and the user it acts as. */
@Local
public interface SipwebService {

    /** The portal settings; defaults when none are stored. */
    SipwebParametros getParams();

    /** Login the portal records as author of what it writes. */
    String getSIPWebUser();
}
