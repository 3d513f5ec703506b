/*
 * Defines the higher-education form's changeable fields, with drop-downs for the INSTRUCAO,
 * PAIS_ORIGEM and SITUACAO columns.
 */
package br.com.zalleto.sipweb.util;

import br.com.zalleto.sip.persistence.entity.DadoAlteravelFormulario;
import br.com.zalleto.sip.persistence.entity.SituacaoEnsinoSuperior;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.EntityManager;

public class DadoAlteravelEnsinoSuperior extends DadoAlteravelGenerico {

    public DadoAlteravelEnsinoSuperior(EntityManager em) {
        super(em);
    }

    @Override
    public int getFormID() {
        return DadoAlteravelFormulario.ENSINO_SUPERIOR.getId();
    }

    @Override
    protected List<DadoAlteravelItem> getDadosAlteraveisSelecionaveis() {
        // Two of the three lists come from full-table queries on Instrucao and Pais. These queries
        // run each time an instance is built, because init calls this method from the superclass
        // constructor after em is set.
        List<DadoAlteravelItem> itemsSelecionaveis = new ArrayList<>();

        itemsSelecionaveis.add(new DadoAlteravelItemComValorSelecionavelBasic.Builder("INSTRUCAO", "Grau de Instrução:")
                .valueLabel("nome")
                .valueID("codigo")
                .values(em.createQuery("SELECT i FROM Instrucao i").getResultList())
                .build());

        itemsSelecionaveis.add(new DadoAlteravelItemComValorSelecionavelBasic.Builder("PAIS_ORIGEM", "País:")
                .valueLabel("nome")
                .valueID("codigo")
                .values(em.createQuery("SELECT p FROM Pais p").getResultList())
                .build());

        // SITUACAO uses enum constants instead of a query, with label as valueLabel and id as
        // valueID.
        itemsSelecionaveis.add(new DadoAlteravelItemComValorSelecionavelBasic.Builder("SITUACAO", "Situação:")
                .valueLabel("label")
                .valueID("id")
                .values(Arrays.asList(SituacaoEnsinoSuperior.values()))
                .build());

        return itemsSelecionaveis;
    }

}
