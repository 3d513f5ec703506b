package br.com.zalleto.sipweb.impl.ws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.ReferenciaTipo;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.api.ws.PressemService;
import org.junit.jupiter.api.Test;

class PressemServiceImplTest {

    private final PressemService service = SipwebContainer.lookup(PressemServiceImpl.class);

    @Test
    void refusesUnknownReferenceAndPagesOverFifty() {
        BusinessException e = assertThrows(BusinessException.class,
                () -> service.getListBy("P9", "01", "1990", ReferenciaTipo.FOLHA_MENSAL, 0, 50));
        assertEquals("Não foi encontrado referência para os valores informados.", e.getMessage());
        assertEquals(IllegalArgumentException.class, assertThrows(Exception.class,
                () -> service.getListBy("P9", "01", "1990", ReferenciaTipo.FOLHA_MENSAL, 0, 51)).getCause().getClass());
    }
}
