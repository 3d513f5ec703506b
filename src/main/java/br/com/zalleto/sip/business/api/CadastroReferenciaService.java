package br.com.zalleto.sip.business.api;

import br.com.zalleto.sip.business.util.exception.LastReferenciaNotFoundException;
import br.com.zalleto.sip.persistence.entity.ReferenciaTipo;
import br.com.zalleto.sip.persistence.vo.ReferenciaMinVo;
import javax.ejb.Local;

/** Questions about the payroll references of an entity. */
@Local
public interface CadastroReferenciaService {

    /** The latest closed monthly payroll of the entity; LastReferenciaNotFoundException if none. */
    ReferenciaMinVo getUltimaReferenciaMensalEncerrada(String entidadeCodigo) throws LastReferenciaNotFoundException;

    /** The latest monthly payroll of the entity both closed and published on the portal; null if none. */
    ReferenciaMinVo getUltimaReferenciaMensalEncerradaSipweb(String entidadeCodigo);

    /** Whether a reference of the kind exists for the entity, year and month and is closed. */
    boolean isReferenciaEncerrada(String entidadeCodigo, String ano, String mes, ReferenciaTipo tipo);
}
