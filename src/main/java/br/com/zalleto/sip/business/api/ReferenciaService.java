package br.com.zalleto.sip.business.api;

import br.com.zalleto.sip.persistence.entity.Referencia;
import java.util.List;
import javax.ejb.Local;

/** Lookup of payroll references by entity, month, year and kind. */
@Local
public interface ReferenciaService {

    /** The first (lowest code) reference matching; null if none. */
    Referencia findBy(String entidadeCodigo, String mes, String ano, String referenciaTipoCodigo);

    /** All references matching, by code. */
    List<Referencia> findListBy(String entidadeCodigo, String mes, String ano, String referenciaTipoCodigo);
}
