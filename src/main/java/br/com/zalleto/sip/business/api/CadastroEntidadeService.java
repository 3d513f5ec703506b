/*
 * Read-only lookups of employer entities by code, in full or reduced form, of the installation's
 * own entity, and of an entity's court-of-accounts settings.
 */
package br.com.zalleto.sip.business.api;

import br.com.zalleto.sip.persistence.entity.Entidade;
import br.com.zalleto.sip.persistence.vo.EntidadeMinVo;
import javax.ejb.Local;

/** Reading of the employer entities. */
@Local
public interface CadastroEntidadeService {

    /** Code of the first entity, the installation's own. */
    String CODIGO_ENTIDADE_001 = "001";

    /**
     * The full entity with this code; null for a null or unknown code.
     */
    Entidade getEntidadeByCodigo(String codigo);

    /** Code, name and CNPJ of the entity; null if none. */
    EntidadeMinVo getEntidadeMinByCodigo(String codigo);

    /** The entity "001". */
    Entidade getEntidade001();

    /** The entity's TCE-MG settings; refused when the entity has none. */
    br.com.zalleto.sip.persistence.entity.EntidadeTceMg getTribunalContasMg(String entidadeCodigo)
            throws br.com.zalleto.sip.business.util.exception.BusinessException;
}
