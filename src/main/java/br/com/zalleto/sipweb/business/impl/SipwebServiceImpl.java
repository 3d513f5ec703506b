/*
 * Stateless bean behind SipwebService. getParams reads the SipwebParametros row with the lowest id
 * and detaches it. It then replaces nulls with defaults, so callers never see a null flag or a
 * null envio mode. getSIPWebUser always returns the fixed login constant.
 */
package br.com.zalleto.sipweb.business.impl;

import br.com.zalleto.sip.persistence.entity.EnvioConfirmacaoREP;
import br.com.zalleto.sip.persistence.entity.SipwebParametros;
import br.com.zalleto.sipweb.business.api.SipwebService;
import java.util.List;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
public class SipwebServiceImpl implements SipwebService {

    /** Login of the portal in the payroll's user table. */
    public static final String SIPWEB_USER = "SIPWEB";

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @Override
    public SipwebParametros getParams() {
        // The ORDER BY with setMaxResults(1) makes the lowest id win when several rows exist.
        List<SipwebParametros> list = em.createQuery("SELECT p FROM SipwebParametros p ORDER BY p.id", SipwebParametros.class)
                .setMaxResults(1).getResultList();
        // An empty table yields a new, unsaved instance, which then gets the same defaults below.
        SipwebParametros p = list.isEmpty() ? new SipwebParametros() : list.get(0);
        if (!list.isEmpty()) {
            // The row is detached before the setters below run, so the normalised values are not
            // written back to the database when the transaction commits.
            em.detach(p);
        }
        // absent flags read as "no", absent day limits as "no limit"
        p.setExibirGozoFerias(Boolean.TRUE.equals(p.getExibirGozoFerias()));
        p.setDemonstrarEventosDoReciboDeFerias(Boolean.TRUE.equals(p.getDemonstrarEventosDoReciboDeFerias()));
        p.setHoleriteComQrCode(Boolean.TRUE.equals(p.getHoleriteComQrCode()));
        p.setLimitarEmissaoMargemConsignavel(Boolean.TRUE.equals(p.getLimitarEmissaoMargemConsignavel()));
        p.setEnviarEmailSolicitacaoCursoExtra(Boolean.TRUE.equals(p.getEnviarEmailSolicitacaoCursoExtra()));
        p.setEnviarEmailSolicitacaoFaltaAbonada(Boolean.TRUE.equals(p.getEnviarEmailSolicitacaoFaltaAbonada()));
        p.setEnviarEmailSolicitacaoFerias(Boolean.TRUE.equals(p.getEnviarEmailSolicitacaoFerias()));
        // A null mode becomes NENHUM, so callers can switch on it without a null check.
        if (p.getEnvioConfirmacaoREP() == null) {
            p.setEnvioConfirmacaoREP(EnvioConfirmacaoREP.NENHUM);
        }
        return p;
    }

    @Override
    public String getSIPWebUser() {
        return SIPWEB_USER;
    }
}
