/*
 * Defines the previous-employment form. It swaps the UF column for a state drop-down and the
 * TIPOID column for a choice among the identifier types CNPJ, CEI and CAEPF.
 */
package br.com.zalleto.sipweb.util;

import br.com.zalleto.sip.persistence.entity.DadoAlteravelFormulario;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.EntityManager;

public class DadoAlteravelEmpregoAnterior extends DadoAlteravelGenerico {

    /**
     * getName exposes name() as a getter, matching the "name" property that
     * createTipoIdentificador passes as both valueLabel and valueID.
     */
    public enum IdentificadorTipo {
        CNPJ, CEI, CAEPF;

        public String getName() {
            return name();
        }
    }

    public DadoAlteravelEmpregoAnterior(EntityManager em) {
        super(em);
    }

    @Override
    public int getFormID() {
        return DadoAlteravelFormulario.EMPREGO_ANTERIOR.getId();
    }

    @Override
    protected List<DadoAlteravelItem> getDadosAlteraveisSelecionaveis() {
        List<DadoAlteravelItem> itemsSelecionaveis = new ArrayList<>();

        itemsSelecionaveis.add(DadoAlteravelItemComValorSelecionavelBasic.createItem("UF", "UF:"));
        itemsSelecionaveis.add(createTipoIdentificador("TIPOID", "Tipo Identificador:"));

        return itemsSelecionaveis;
    }

    /**
     * Because it is public and static, it needs no instance, and the caller supplies the column
     * name and label.
     */
    public static DadoAlteravelItem createTipoIdentificador(String columnName, String label) {
        return new DadoAlteravelItemComValorSelecionavelBasic.Builder(columnName, label)
                .valueLabel("name")
                .valueID("name")
                .values(Arrays.asList(IdentificadorTipo.values()))
                .build();
    }

}
