package br.com.zalleto.sip.business.api;

import java.util.List;
import javax.ejb.Local;

/** Columns the customer added to a table (SIPCAMPOSUSUARIO). */
@Local
public interface CampoUsuarioService {

    /** The user columns of a table as "alias.COLUMN", in a list the caller may extend. */
    List<String> getCamposUsuario(String tabela, String alias);
}
