/*
 * Reads one Usuario by code through a no-interface local view, without any transaction.
 */
package br.com.zalleto.sip.business.impl;

import br.com.zalleto.sip.persistence.entity.Usuario;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

/** Reading of the payroll system's users. */
@Stateless
@LocalBean
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class UsuarioService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    /** The user with this code, or null. */
    public Usuario findBy(Integer codigo) {
        // codigo must not be null, because em.find rejects a null key with
        // IllegalArgumentException.
        return em.find(Usuario.class, codigo);
    }
}
