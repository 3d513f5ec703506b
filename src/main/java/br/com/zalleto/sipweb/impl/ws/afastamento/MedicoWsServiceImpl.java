/*
 * Lists doctors as MedicoWsVo objects in two separate queries held on MedicoWsVo: one for experts
 * and one for everyone else.
 */
package br.com.zalleto.sipweb.impl.ws.afastamento;

import br.com.zalleto.sipweb.vo.ws.afastamento.MedicoWsVo;

import java.util.List;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@LocalBean
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class MedicoWsServiceImpl {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    /**
     * Doctors not marked as experts; this is the same split that the doctor code check in leave
     * validation relies on.
     */
    public List<MedicoWsVo> getAllNonPeritos() {
        return em.createQuery(MedicoWsVo.MedicoWsVoSql.GET_ALL_NON_PERITOS).getResultList();
    }
    /**
     * Only doctors marked as experts. An empty result is returned as an empty list.
     */
    public List<MedicoWsVo> getAllPeritos() {
        return em.createQuery(MedicoWsVo.MedicoWsVoSql.GET_ALL_PERITOS).getResultList();
    }




}
