/*
 * Defines the bank-account form's changeable fields and turns the BANCO column into a drop-down of
 * every Banco row.
 */
package br.com.zalleto.sipweb.util;

import br.com.zalleto.sip.persistence.entity.DadoAlteravelFormulario;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

public class DadoAlteravelContaBancaria extends DadoAlteravelGenerico {

    public DadoAlteravelContaBancaria(EntityManager em) {
        super(em);
    }
    
    @Override
    public int getFormID(){
        return DadoAlteravelFormulario.CONTA.getId();
    }

    /**
     * Runs inside the superclass constructor, where only em is already set. The Banco query
     * therefore runs once per instance, with nome passed as valueLabel and codigo as valueID.
     */
    @Override
    protected List<DadoAlteravelItem> getDadosAlteraveisSelecionaveis() {       
        List<DadoAlteravelItem> itemsSelecionaveis = new ArrayList<>();
        
        itemsSelecionaveis.add(new DadoAlteravelItemComValorSelecionavelBasic.Builder("BANCO", "Banco:")
                .valueLabel("nome")       
                .valueID("codigo")
                .values(em.createQuery("SELECT b FROM Banco b").getResultList())
                .build());
        
        return itemsSelecionaveis;
    }
    
}
