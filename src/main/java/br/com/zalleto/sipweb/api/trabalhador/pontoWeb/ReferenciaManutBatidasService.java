/*
 * Local EJB contract that lists references for an entity or picks one for an entity and a date.
 */
package br.com.zalleto.sipweb.api.trabalhador.pontoWeb;

import br.com.zalleto.sipweb.vo.ReferenciaManutencaoBatidasVo;
import java.util.Date;
import java.util.List;
import javax.ejb.Local;

/** Monthly payroll references open to punch maintenance. */
@Local
public interface ReferenciaManutBatidasService {

    List<ReferenciaManutencaoBatidasVo> findBy(String entidadeCodigo);

    /**
     * The Date overload returns a single reference, not a list.
     */
    ReferenciaManutencaoBatidasVo findBy(String entidadeCodigo, Date data);
}
