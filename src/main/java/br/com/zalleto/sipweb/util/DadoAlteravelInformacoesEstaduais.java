/*
 * Builds the state-information form from the TRABALHADOR form's configured fields. It keeps only
 * the fields whose column name starts with SMA_ and offers no drop-downs.
 */
package br.com.zalleto.sipweb.util;

import br.com.zalleto.sip.persistence.entity.DadoAlteravelFormulario;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;

public class DadoAlteravelInformacoesEstaduais extends DadoAlteravelGenerico {

    public DadoAlteravelInformacoesEstaduais(EntityManager em) {
        super(em);
    }
    
    @Override
    protected void init(){
        String jpql = "SELECT NEW br.com.zalleto.sipweb.util.DadoAlteravelItemBasic(c.campo, c.label) "
                + "FROM AlteracaoCadastralConfig c "
                + "WHERE c.form = :form "
                + "AND c.exibir = true";

        items = em.createQuery(jpql, DadoAlteravelItem.class)
                .setParameter("form", getFormID())
                .getResultList();

        List<DadoAlteravelItem> newList = new ArrayList<>();

        for (DadoAlteravelItem item : items) {
            if (item.getColumnName().startsWith("SMA_")) {
                newList.add(item);
            }
        }
        
        items = newList;
    }

    @Override
    protected List<DadoAlteravelItem> getDadosAlteraveisSelecionaveis() {
        // This class's init never calls it, but the abstract superclass still requires it.
        return Collections.emptyList();
    }

    @Override
    public int getFormID() {
        return DadoAlteravelFormulario.TRABALHADOR.getId();
    }

}
