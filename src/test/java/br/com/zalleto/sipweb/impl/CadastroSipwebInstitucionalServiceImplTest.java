/*
 * Checks the institutional content service: saving assigns or keeps ids, listing returns the saved
 * items, lookups go by id and delete removes an item. A lookup for a deleted id is expected to
 * fail with an EJBException whose cause is NoResultException. Deleting an id that was never saved
 * raises nothing.
 */
package br.com.zalleto.sipweb.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalleto.sip.persistence.entity.SipwebInstitucional;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.api.CadastroSipwebInstitucionalService;
import java.util.List;
import javax.ejb.EJBException;
import javax.persistence.NoResultException;
import org.junit.jupiter.api.Test;

class CadastroSipwebInstitucionalServiceImplTest {

    private final CadastroSipwebInstitucionalService service = SipwebContainer.lookup(CadastroSipwebInstitucionalServiceImpl.class);

    @Test
    void saveListGetDelete() {
        SipwebInstitucional first = new SipwebInstitucional();
        service.save(first);
        SipwebInstitucional second = new SipwebInstitucional();
        service.save(second);
        assertNotEquals(0, first.getId());
        // Ids are handed out in sequence, so two saves in a row differ by exactly one.
        assertEquals(first.getId() + 1, second.getId());

        List<SipwebInstitucional> items = service.getItems();
        // The list starts with the later of the two items, so newer ids come first.
        assertEquals(second.getId(), items.get(0).getId());
        assertEquals(first.getId(), service.getItem(first.getId()).getId());

        service.delete(first);
        EJBException e = assertThrows(EJBException.class, () -> service.getItem(first.getId()));
        assertTrue(e.getCause() instanceof NoResultException);
    }

    @Test
    void savesGivenIdAndIgnoresUnknownDelete() {
        SipwebInstitucional item = new SipwebInstitucional();
        item.setId(900001);
        service.save(item);
        // Saving the same item with a preset id twice neither fails nor changes the id.
        service.save(item);
        assertEquals(900001, service.getItem(900001).getId());

        SipwebInstitucional unknown = new SipwebInstitucional();
        unknown.setId(900002);
        service.delete(unknown);
        // Removes the item this test created, so no row with id 900001 is left behind.
        service.delete(item);
    }
}
