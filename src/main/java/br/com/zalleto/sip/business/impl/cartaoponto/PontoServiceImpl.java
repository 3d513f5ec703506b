/*
 * Tells whether a worker has any punch on a given day by counting rows in two sources: web punches
 * (PontoWeb) and clock-file punches (PontoAfdBatidas). Both are matched on entidade, registro and
 * date.
 */
package br.com.zalleto.sip.business.impl.cartaoponto;

import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import java.util.Date;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

/** Punches of the time card (web and clock-file punches); injected by class. */
@Stateless
public class PontoServiceImpl {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    /** Whether the worker punched (web or clock file) on the day. */
    public boolean hasBatidasBy(TrabalhadorPK pk, Date data) {
        long web = em.createQuery("SELECT COUNT(pw) FROM PontoWeb pw WHERE pw.entidadeCodigo = :entidade "
                + "AND pw.registro = :registro AND pw.dataReferencia = :data", Long.class)
                .setParameter("entidade", pk.getEntidade()).setParameter("registro", pk.getRegistro())
                .setParameter("data", data).getSingleResult();
        // The clock-file count runs only when the web count is zero, because || stops at a true
        // left operand, so a day with web punches costs one query.
        return web > 0 || em.createQuery("SELECT COUNT(b) FROM PontoAfdBatidas b WHERE b.entidadeCodigo = :entidade "
                + "AND b.registro = :registro AND b.data = :data", Long.class)
                .setParameter("entidade", pk.getEntidade()).setParameter("registro", pk.getRegistro())
                .setParameter("data", data).getSingleResult() > 0;
    }
}
