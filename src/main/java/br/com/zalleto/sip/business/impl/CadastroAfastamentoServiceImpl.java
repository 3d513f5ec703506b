/*
 * Turns a medical examination into a leave. It writes one MovimentoSefip over the examination's
 * dates and one CidMovimentoSefip that links it to the expert's CID. Both get generator ids and
 * are persisted in the caller's transaction or in a new container transaction.
 */
package br.com.zalleto.sip.business.impl;

import br.com.zalleto.sip.business.api.CadastroAfastamentoService;
import br.com.zalleto.sip.business.api.GenIdService;
import br.com.zalleto.sip.persistence.entity.CidMovimentoSefip;
import br.com.zalleto.sip.persistence.entity.MovimentoSefip;
import br.com.zalleto.sip.persistence.entity.Pericia;
import br.com.zalleto.sip.persistence.enums.TipoCidEnum;
import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
public class CadastroAfastamentoServiceImpl implements CadastroAfastamentoService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @EJB
    private GenIdService genIdService;

    @Override
    public void afastarTrabalhador(Pericia pericia) {
        MovimentoSefip afastamento = new MovimentoSefip();
        // Ids are taken from the generator and set by hand before persist; each record uses its
        // own generator name.
        afastamento.setId(genIdService.getNext("GEN_MOVTOSEFIP").intValue());
        afastamento.setTrabalhador(pericia.getTrabalhador());
        afastamento.setDataInicio(pericia.getDataInicio());
        afastamento.setDataFim(pericia.getDataTermino());
        // Only the codigo of the expert's reduced SEFIP key is stored as the leave code; the rest
        // of that key is not kept.
        afastamento.setCodigoAfastamentoId(pericia.getAfastamentoPerito().getSefipReduzidoPK().getCodigo());
        em.persist(afastamento);

        CidMovimentoSefip cid = new CidMovimentoSefip();
        cid.setId(genIdService.getNext("GEN_CID_MOVTOSEFIP").intValue());
        // Linked to the leave persisted just above; both belong to the same persistence context
        // and are written at the same flush.
        cid.setMovimentoSefip(afastamento);
        cid.setCid(pericia.getCidPerito());
        cid.setTipoCid(TipoCidEnum.PERITO);
        em.persist(cid);
    }
}
