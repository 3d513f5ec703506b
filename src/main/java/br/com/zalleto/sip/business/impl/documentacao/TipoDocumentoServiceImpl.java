/*
 * Reads a TipoDocumento by its integer key outside any transaction; a null key returns null
 * without touching the database.
 */
package br.com.zalleto.sip.business.impl.documentacao;

import br.com.zalleto.sip.business.documentacao.TipoDocumentoService;
import br.com.zalleto.sip.persistence.entity.TipoDocumento;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class TipoDocumentoServiceImpl implements TipoDocumentoService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @Override
    public TipoDocumento getBy(Integer codigo) {
        return codigo == null ? null : em.find(TipoDocumento.class, codigo);
    }

    @Override
    public boolean doesExistBy(Integer codigo) {
        // Existence costs a full entity load, since it goes through getBy.
        return getBy(codigo) != null;
    }
}
