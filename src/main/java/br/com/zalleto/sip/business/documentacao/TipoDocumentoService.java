/*
 * Lookup of document types by Integer code, either fetching one or only testing existence.
 */
package br.com.zalleto.sip.business.documentacao;

import br.com.zalleto.sip.persistence.entity.TipoDocumento;
import javax.ejb.Local;

@Local
public interface TipoDocumentoService {

    /** The document type with this code, or null. */
    TipoDocumento getBy(Integer codigo);

    boolean doesExistBy(Integer codigo);
}
