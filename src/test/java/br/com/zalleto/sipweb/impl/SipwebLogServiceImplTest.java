/*
 * Checks that the log service gives a new log a code on first save and refuses to save the same
 * log again.
 */
package br.com.zalleto.sipweb.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import br.com.zalleto.sip.persistence.entity.SipwebLog;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.api.SipwebLogService;
import org.junit.jupiter.api.Test;

class SipwebLogServiceImplTest {

    private final SipwebLogService service = SipwebContainer.lookup(SipwebLogServiceImpl.class);

    @Test
    void savesNewLogAndRefusesChange() throws Exception {
        SipwebLog log = new SipwebLog();
        service.saveLog(log);
        assertNotNull(log.getCodigo());

        // After the first save the object already has a code, so the second call counts as a
        // change and fails with this message.
        Exception e = assertThrows(Exception.class, () -> service.saveLog(log));
        assertEquals("Não é permitido alteração de log", e.getMessage());
    }
}
