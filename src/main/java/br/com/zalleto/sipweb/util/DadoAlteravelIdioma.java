/*
 * Defines the language form, replacing the IDIOMA column with a drop-down of every Idioma
 * constant.
 */
package br.com.zalleto.sipweb.util;

import br.com.zalleto.sip.persistence.entity.DadoAlteravelFormulario;
import br.com.zalleto.sip.persistence.entity.Idioma;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.EntityManager;

public class DadoAlteravelIdioma extends DadoAlteravelGenerico {

    public DadoAlteravelIdioma(EntityManager em) {
        super(em);
    }

    @Override
    public int getFormID() {
        return DadoAlteravelFormulario.IDIOMA.getId();
    }

    @Override
    protected List<DadoAlteravelItem> getDadosAlteraveisSelecionaveis() {
        // init reads the returned list once, during construction; descricao is passed as
        // valueLabel and codigo as valueID, and the drop-down is used only if the config query
        // returns IDIOMA.
        ArrayList<DadoAlteravelItem> dados = new ArrayList<>();

        dados.add(new DadoAlteravelItemComValorSelecionavelBasic.Builder("IDIOMA", "Idioma:")
                .valueLabel("descricao")
                .valueID("codigo")
                .values(Arrays.asList(Idioma.values()))
                .build());

        return dados;
    }

}
