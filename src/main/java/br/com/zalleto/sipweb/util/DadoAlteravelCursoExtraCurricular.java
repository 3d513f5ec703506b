/*
 * Defines the extra-curricular course form, which keeps every configured field as a plain item
 * with no drop-down replacement.
 */
package br.com.zalleto.sipweb.util;

import br.com.zalleto.sip.persistence.entity.DadoAlteravelFormulario;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

public class DadoAlteravelCursoExtraCurricular extends DadoAlteravelGenerico{

    public DadoAlteravelCursoExtraCurricular(EntityManager em) {
        super(em);
    }

    @Override
    public int getFormID() {
        return DadoAlteravelFormulario.CURSO_EXTRA.getId();
    }

    @Override
    protected List<DadoAlteravelItem> getDadosAlteraveisSelecionaveis() {
        // An empty list leaves the override map empty, so init keeps each configured item
        // unchanged.
        return new ArrayList<>(); //não possui campos selecionáveis
    }
    
}
