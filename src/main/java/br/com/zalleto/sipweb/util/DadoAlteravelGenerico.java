package br.com.zalleto.sipweb.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

/**
 * Loads a form's visible fields at construction and swaps in select-list versions where the
 * subclass provides them.
 */
public abstract class DadoAlteravelGenerico implements DadoAlteravel{
    protected EntityManager em;
    protected List<DadoAlteravelItem> items;

    /**
     * em must be set before init(), because init and the subclass methods it calls query with it.
     * Those overrides run before subclass fields are initialised, so they may rely only on em.
     */
    public DadoAlteravelGenerico(EntityManager em) {
        this.em = em;
        init();
    }

    protected void init() { 
        
        //tenta encontrar valor nosso no banco
        String jpql = "SELECT NEW br.com.zalleto.sipweb.util.DadoAlteravelItemBasic(c.campo, c.label) "
                    +  "FROM AlteracaoCadastralConfig c "
                    +  "WHERE c.form = :form "
                    +  "AND c.exibir = true";
                
        // Only rows with exibir true are used, in the order the query returns them.
        items = em.createQuery(jpql, DadoAlteravelItem.class) 
                    .setParameter("form", getFormID())
                    .getResultList();

        // Aqui fazemos o override dos dados para os identificados na lista de DadoAlteravelItemComValorSelecionavel
        // A lista de DadoAlteravelItemComValorSelecionavel pode conter UM OU nenhum item da lista cada um dá o override de um item daquelas lista
        Map<String, DadoAlteravelItem> selectedMap = new HashMap<>();
        // If two selectable items share a column name, the later one wins.
        for (DadoAlteravelItem itSelecionavel : getDadosAlteraveisSelecionaveis()) {
            selectedMap.put(itSelecionavel.getColumnName(), itSelecionavel);
        }

        List<DadoAlteravelItem> newList = new ArrayList<>();

        // The configuration decides which fields appear and in what order. Selectable items with
        // no configured column are dropped. A replaced field takes the label from code, not from
        // the configuration.
        for (DadoAlteravelItem item : items) {
            DadoAlteravelItem selected = selectedMap.get(item.getColumnName());
            newList.add(selected != null ? selected : item); // seta o item que tem a solucao de ComboBox ou mantem a padrao
        }

        items = newList;
    }
    
    @Override
    public List<DadoAlteravelItem> getItems() {
       return items;
    }
        
    protected abstract List<DadoAlteravelItem> getDadosAlteraveisSelecionaveis();
       
}
