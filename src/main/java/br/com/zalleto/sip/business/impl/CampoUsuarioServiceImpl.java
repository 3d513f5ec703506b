/*
 * Lists the system field names recorded for one table in Sipcamposusuario, sorted and prefixed
 * with a query alias, running outside any transaction.
 */
package br.com.zalleto.sip.business.impl;

import br.com.zalleto.sip.business.api.CampoUsuarioService;
import java.util.ArrayList;
import java.util.List;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class CampoUsuarioServiceImpl implements CampoUsuarioService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @Override
    public List<String> getCamposUsuario(String tabela, String alias) {
        List<String> campos = new ArrayList<>();
        for (String nome : em.createQuery("SELECT s.nomesistema FROM Sipcamposusuario s WHERE s.tabela = :tabela ORDER BY s.nomesistema",
                String.class).setParameter("tabela", tabela).getResultList()) {
            // Stored names are trimmed before qualifying: alias "t" and name "CAMPO1  " give
            // "t.CAMPO1". A table with no rows yields an empty list.
            campos.add(alias + "." + nome.trim());
        }
        return campos;
    }
}
