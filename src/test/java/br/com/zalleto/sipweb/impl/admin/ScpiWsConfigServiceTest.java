/*
 * Drives ScpiWsConfigService through one full lifecycle for type ISVSCPI: it is absent at first,
 * created, updated in place, looked up four ways, then deleted. The second save on the same object
 * must update that row rather than add another, which the single entry from findAll confirms. The
 * test treats type id 1 and ISVSCPI as the same type.
 */
package br.com.zalleto.sipweb.impl.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalleto.sip.persistence.entity.ScpiWsConfig;
import br.com.zalleto.sip.persistence.enums.admin.TipoWsScpi;
import br.com.zalleto.sipweb.SipwebContainer;
import org.junit.jupiter.api.Test;

class ScpiWsConfigServiceTest {

    private final ScpiWsConfigService service = SipwebContainer.lookup(ScpiWsConfigService.class);

    @Test
    void savesFindsAndDeletesAddress() {
        assertNull(service.findEnderecoByTipo(TipoWsScpi.ISVSCPI));
        ScpiWsConfig c = new ScpiWsConfig();
        c.setTipo(TipoWsScpi.ISVSCPI.getId());
        c.setEndereco("http://localhost:8099/soap");
        // The first save assigns the id; the test reuses this same object afterwards.
        service.save(c);
        assertNotNull(c.getId());

        c.setEndereco("http://localhost:8098/soap");
        service.save(c);
        assertEquals("http://localhost:8098/soap", service.findEnderecoByTipo(TipoWsScpi.ISVSCPI));
        assertEquals(c.getId(), service.findByTipo(1).getId());
        assertEquals(1, service.findAll().size());
        assertEquals("http://localhost:8098/soap", service.findBy(c.getId()).getEndereco());
        assertTrue(service.hasByTipo(1));

        // The entity's own id is passed to delete, and hasByTipo confirms that no row of type 1 is
        // left.
        service.delete(c);
        assertFalse(service.hasByTipo(1));
    }
}
