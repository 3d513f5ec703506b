/*
 * Stores, looks up and removes report layouts (LayoutRelatorio), matched to a type through their
 * form value, which equals a TipoLayout's id, and upgrades stored layouts by running report
 * patches over them. On save, CARTAO_PONTO layouts are handed to PrinterOfPontosService, while
 * every other type goes straight through the JPA EntityManager. getLayout and remove work on a
 * single layout matching a type, whereas applyPatchs walks every TipoLayout, builds its patch list
 * with createPatches, and sends each patched layout back through save so the same type routing
 * applies.
 */
package br.com.zalleto.sipweb.impl;

import br.com.zalleto.sip.business.api.cartaoponto.PrinterOfPontosService;
import br.com.zalleto.sip.business.util.report.patch.AtualizaPontoEspelhoDetalhadoV1;
import br.com.zalleto.sip.business.util.report.patch.ReportPatch;
import br.com.zalleto.sip.persistence.entity.LayoutRelatorio;
import br.com.zalleto.sipweb.api.CadastroLayoutWebService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.jboss.logging.Logger;

@Stateless
public class CadastroLayoutWebServiceImpl implements CadastroLayoutWebService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @EJB
    private PrinterOfPontosService pontosService;

    @Override
    public void save(LayoutRelatorio layout) {
        LayoutRelatorio find;
        if (layout != null) {
            // getForm() must not return null here, since equals is called on it directly.
            if (layout.getForm().equals(TipoLayout.CARTAO_PONTO.getId())) {
                try {
                    pontosService.save(layout);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            } else {
                if (layout.getCodigo() == null) {
                    layout.setCodigo(0);
                    em.persist(layout);
                } else {
                    find = em.find(LayoutRelatorio.class, layout.getCodigo());
                    if (find != null) {
                        // merge returns the managed instance carrying the layout's state; the
                        // argument itself stays detached, which is why the merged result is what
                        // gets persisted.
                        find = em.merge(layout);
                        em.persist(find);
                    } else {
                        em.persist(layout);
                    }
                }
            }
        }
    }

    @Override
    public LayoutRelatorio getLayout(TipoLayout tipoLayout) {
        TypedQuery<LayoutRelatorio> query = em.createQuery(
                "SELECT l FROM LayoutRelatorio l where l.form = :form",
                LayoutRelatorio.class);
        query.setParameter("form", tipoLayout.getId());
        query.setMaxResults(1);
        try {
            return query.getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }

    @Override
    public List<LayoutRelatorio> getLayouts(TipoLayout tipoLayout) {
        TypedQuery<LayoutRelatorio> query = em.createQuery(
                "SELECT l FROM LayoutRelatorio l where l.form = :form",
                LayoutRelatorio.class);
        query.setParameter("form", tipoLayout.getId());
        try {
            return query.getResultList();
        } catch (NoResultException e) {
            return null;
        }
    }

    @Override
    public void remove(TipoLayout tipoLayout) {
        LayoutRelatorio layout = getLayout(tipoLayout);
        if (layout != null) {
            em.remove(layout);
        }
    }

    @Override
    public void applyPatchs() {
        Logger logger = Logger.getLogger(getClass());
        logger.info("Verificando Atualização de Layout Personalizado");
        // For each type, every stored layout gets every patch in list order, and save runs after
        // each single patch, so with two patches a layout is saved twice.
        for (TipoLayout tipo : TipoLayout.values()) {
            List<ReportPatch> patches = createPatches(tipo);
            if (patches != null) {
                List<LayoutRelatorio> layouts = getLayouts(tipo);
                if (layouts != null) {
                    for (LayoutRelatorio layout: layouts){
                        if (layout!=null){
                            for (ReportPatch patch : patches){
                                patch.apply(layout);
                                save(layout);
                            }
                        }
                    }
                }
            }
        }
        logger.info("Verificação de Atualização de Layout Personalizado Concluída");
    }

    /**
     * Yields an empty list, not null, for types with no patches; only CARTAO_PONTO gets a patch,
     * AtualizaPontoEspelhoDetalhadoV1.
     */
    private List<ReportPatch> createPatches(TipoLayout tipo) {
        List<ReportPatch> patchList = new ArrayList<>();
        switch (tipo) {
            case CARTAO_PONTO:
                patchList.add(new AtualizaPontoEspelhoDetalhadoV1());
                break;
            default:
                break;

        }
        return patchList;
    }
}
