/*
 * Looks up, for one entity code, the responsável record flagged for electronic information,
 * choosing the one with the latest start date.
 */
package br.com.zalleto.sip.business.impl;

import br.com.zalleto.sip.business.api.CadastroParametroService;
import br.com.zalleto.sip.persistence.entity.Responsavel;
import java.util.List;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
public class CadastroParametroServiceImpl implements CadastroParametroService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @Override
    public Responsavel getResponsavelInformacaoEletronica(String entidadeCodigo) {
        // setMaxResults(1) with the descending dataInicio order keeps only the newest flagged row;
        // rows that tie on dataInicio have no fixed winner.
        List<Responsavel> list = em.createQuery("SELECT r FROM Responsavel r WHERE r.entidadeCodigo = :entidade "
                + "AND r.informacaoEletronica = true ORDER BY r.dataInicio DESC", Responsavel.class)
                .setParameter("entidade", entidadeCodigo).setMaxResults(1).getResultList();
        // When no row is flagged, the result is null rather than an exception.
        return list.isEmpty() ? null : list.get(0);
    }
}
