/*
 * Defines the dependent form's changeable fields and the drop-downs that replace five of them: two
 * UF columns, SEXO, PARENTESCO and ESTADOCIVIL, each drawn from an enum's constants.
 */
package br.com.zalleto.sipweb.util;

import br.com.zalleto.sip.persistence.entity.DadoAlteravelFormulario;
import br.com.zalleto.sip.persistence.entity.EstadoCivil;
import br.com.zalleto.sip.persistence.entity.Parentesco;
import br.com.zalleto.sip.persistence.entity.Sexo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.EntityManager;

public class DadoAlteravelDependente extends DadoAlteravelGenerico{

    public DadoAlteravelDependente(EntityManager em) {
        super(em);
    }

    @Override
    public int getFormID() {
        return DadoAlteravelFormulario.DEPENDENTE.getId();
    }

    @Override
    protected List<DadoAlteravelItem> getDadosAlteraveisSelecionaveis() {       
        // A drop-down is used only if the form's config query also returns that column name, and
        // init drops the rest. A drop-down that is used replaces the whole configured item,
        // including its label.
        List<DadoAlteravelItem> itemsSelecionaveis = new ArrayList<>();
        
        itemsSelecionaveis.add(DadoAlteravelItemComValorSelecionavelBasic.createItem("LOCALNASCUF", "UF Local de Nascimento:")); 
        itemsSelecionaveis.add(DadoAlteravelItemComValorSelecionavelBasic.createItem("UF", "UF:")); 
        
        // Each builder pairs the property passed as valueLabel with the one passed as valueID. For
        // Sexo these are label and name; the two builders below use descricao or nome with codigo.
        itemsSelecionaveis.add(new DadoAlteravelItemComValorSelecionavelBasic.Builder("SEXO", "Sexo:")
                .valueLabel("label")        
                .valueID("name")
                .values(Arrays.asList(Sexo.values()))
                .build());
        
        itemsSelecionaveis.add(new DadoAlteravelItemComValorSelecionavelBasic.Builder("PARENTESCO", "Parentesco:")
                .valueLabel("descricao")        
                .valueID("codigo")
                .values(Arrays.asList(Parentesco.values()))
                .build());
        
        itemsSelecionaveis.add(new DadoAlteravelItemComValorSelecionavelBasic.Builder("ESTADOCIVIL", "Estado Civil")
                .valueLabel("nome")        
                .valueID("codigo")
                .values(Arrays.asList(EstadoCivil.values()))
                .build());
        
        return itemsSelecionaveis;
    }
   
}
