/*
 * Local EJB contract. It lists time-card days that have corrections for a reference month, worker
 * and status, then approves or reproves one correction at a time.
 */
package br.com.zalleto.sipweb.api.trabalhador.pontoWeb;

import br.com.zalleto.sip.persistence.entity.Ponto;
import br.com.zalleto.sip.persistence.entity.PontoWebAlteracao;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.vo.ReferenciaMinVo;
import java.util.List;
import javax.ejb.Local;

/** The supervisor's review of punch corrections. */
@Local
public interface PontoWebResponsavelService {

    /**
     * status is a free String, so the accepted values are set by the implementation.
     */
    List<Ponto> findPontosWithAlteracaoByReferenciaAndTrabalhadorAndStatus(ReferenciaMinVo referencia,
            TrabalhadorPK pkTrabalhador, String status);

    PontoWebAlteracao aprovarAlteracao(PontoWebAlteracao alteracao);

    PontoWebAlteracao reprovarAlteracao(PontoWebAlteracao alteracao);
}
