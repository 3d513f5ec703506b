/*
 * Records a leave movement (MovimentoSefip) with a fresh generator id. For each of its médico and
 * perito CIDs that is set, it also adds a CidMovimentoSefip link row with its own id and CID type.
 */
package br.com.zalleto.sip.business.impl.afastamento;

import br.com.zalleto.sip.business.afastamento.AfastamentoService;
import br.com.zalleto.sip.business.api.GenIdService;
import br.com.zalleto.sip.persistence.entity.Cid;
import br.com.zalleto.sip.persistence.entity.CidMovimentoSefip;
import br.com.zalleto.sip.persistence.entity.MovimentoSefip;
import br.com.zalleto.sip.persistence.enums.TipoCidEnum;
import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

/** Named apart from the web service's reading bean of the same class name. */
@Stateless(name = "AfastamentoSipServiceImpl")
public class AfastamentoServiceImpl implements AfastamentoService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @EJB
    private GenIdService genIdService;

    @Override
    public void save(MovimentoSefip movimentoSefip) {
        // Any id already on the argument is overwritten by a new generator value.
        movimentoSefip.setId(genIdService.getNext("GEN_MOVTOSEFIP").intValue());
        em.persist(movimentoSefip);
        // Links are persisted after the movement, so they reference an entity already managed in
        // the same transaction; médico and perito each give at most one row.
        saveCid(movimentoSefip, movimentoSefip.getCidMedico(), TipoCidEnum.MEDICO);
        saveCid(movimentoSefip, movimentoSefip.getCidPerito(), TipoCidEnum.PERITO);
    }

    private void saveCid(MovimentoSefip movimentoSefip, Cid cid, TipoCidEnum tipo) {
        // A null CID adds no row.
        if (cid != null) {
            CidMovimentoSefip cidMovimentoSefip = new CidMovimentoSefip();
            cidMovimentoSefip.setId(genIdService.getNext("GEN_CID_MOVTOSEFIP").intValue());
            cidMovimentoSefip.setMovimentoSefip(movimentoSefip);
            cidMovimentoSefip.setCid(cid);
            cidMovimentoSefip.setTipoCid(tipo);
            em.persist(cidMovimentoSefip);
        }
    }
}
