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
        List<?> nomes = em.createNativeQuery("SELECT NOMESISTEMA FROM SIPCAMPOSUSUARIO WHERE TABELA = ? ORDER BY NOMESISTEMA")
                .setParameter(1, tabela)
                .getResultList();
        List<String> campos = new ArrayList<>();
        for (Object nome : nomes) {
            campos.add(alias + "." + nome.toString().trim());
        }
        return campos;
    }
}
