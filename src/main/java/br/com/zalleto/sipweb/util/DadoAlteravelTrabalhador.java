/*
 * Builds the list of worker-form fields that may be changed. It loads the visible field configs
 * for this form and swaps each for a richer selectable item when one has the same column name.
 * init fills the inherited items field, getDadosAlteraveisSelecionaveis supplies the selectable
 * versions, and getFormID picks which form's configs are read. Some selectable values come from
 * enums and others from queries run through the same EntityManager.
 */
package br.com.zalleto.sipweb.util;

import br.com.zalleto.sip.persistence.entity.DadoAlteravelFormulario;
import br.com.zalleto.sip.persistence.entity.DeficienciaRais;
import br.com.zalleto.sip.persistence.entity.EstadoCivil;
import br.com.zalleto.sip.persistence.entity.Instrucao;
import br.com.zalleto.sip.persistence.entity.Pais;
import br.com.zalleto.sip.persistence.entity.Raca;
import br.com.zalleto.sip.persistence.entity.Sexo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

public class DadoAlteravelTrabalhador extends DadoAlteravelGenerico {

    public DadoAlteravelTrabalhador(EntityManager em) {
        super(em);
    }

    @Override
    protected void init() {
        // The constructor expression turns each config row whose exibir flag is true into a basic
        // item holding only its column name and label.
        var jpql = "SELECT NEW br.com.zalleto.sipweb.util.DadoAlteravelItemBasic(c.campo, c.label) "
                + "FROM AlteracaoCadastralConfig c WHERE c.form = :form AND c.exibir = true";
        this.items = em.createQuery(jpql, DadoAlteravelItem.class)
                .setParameter("form", getFormID())
                .getResultList();

        // The map is keyed by column name, so a later item with the same name overwrites an
        // earlier one. For example, the two UF entries labelled "UF:" and "UF" leave only the "UF"
        // one.
        var selectedMap = new HashMap<String, DadoAlteravelItem>();
        for (var item : getDadosAlteraveisSelecionaveis()) {
            selectedMap.put(item.getColumnName(), item);
        }

        var newList = new ArrayList<DadoAlteravelItem>();
        for (var base : items) {
            // Columns whose name starts with SMA_ are dropped before any lookup, even when a
            // selectable version exists.
            if (base.getColumnName().startsWith("SMA_")) {
                continue;
            }
            var selected = selectedMap.get(base.getColumnName());
            // Output order follows the query result. A matching selectable item replaces the base
            // one, so its own label wins over the configured label.
            newList.add(selected != null ? selected : base);
        }

        this.items = newList;
    }

    @Override
    protected List<DadoAlteravelItem> getDadosAlteraveisSelecionaveis() {
        // Each call builds a fresh list and runs two queries, for Instrucao and Pais.
        var itemsSelecionaveis = new ArrayList<DadoAlteravelItem>();

        itemsSelecionaveis.add(DadoAlteravelItemComValorSelecionavelBasic.createItem("UF", "UF:"));
        itemsSelecionaveis.add(DadoAlteravelItemComValorSelecionavelBasic.createItem("UF", "UF"));
        itemsSelecionaveis.add(DadoAlteravelItemComValorSelecionavelBasic.createItem("UFELEITOR", "UF Título Eleitor:"));
        itemsSelecionaveis.add(DadoAlteravelItemComValorSelecionavelBasic.createItem("UFCTPS", "CTPS UF:"));
        itemsSelecionaveis.add(DadoAlteravelItemComValorSelecionavelBasic.createItem("CNH_UF", "CNH UF:"));
        itemsSelecionaveis.add(DadoAlteravelItemComValorSelecionavelBasic.createItem("DOCUMENTO_UF", "UF Doc. Profissional"));
        itemsSelecionaveis.add(DadoAlteravelItemComValorSelecionavelBasic.createItem("UFRG", "UF RG:"));
        itemsSelecionaveis.add(DadoAlteravelItemComValorSelecionavelBasic.createItem("RN_UF", "Estado de Nascimento:"));

        // The strings given to valueLabel and valueID are copied into each record by
        // DadoAlteravelUtil, together with the values list.
        itemsSelecionaveis.add(new DadoAlteravelItemComValorSelecionavelBasic.Builder("RACA", "Raça:")
                .valueLabel("label")
                .valueID("id")
                .values(Arrays.asList(Raca.values()))
                .build());

        itemsSelecionaveis.add(new DadoAlteravelItemComValorSelecionavelBasic.Builder("SEXO", "Sexo:")
                .valueLabel("label")
                .valueID("name")
                .values(Arrays.asList(Sexo.values()))
                .build());

        // Unlike the other enums here, this one is identified by "ordinal".
        itemsSelecionaveis.add(new DadoAlteravelItemComValorSelecionavelBasic.Builder("DEFICIENCIARAIS", "Deficiência RAIS:")
                .valueLabel("descricao")
                .valueID("ordinal")
                .values(Arrays.asList(DeficienciaRais.values()))
                .build());

        // Options come from the database and are sorted by nome, so the list reflects the table
        // contents at the time of the call.
        itemsSelecionaveis.add(new DadoAlteravelItemComValorSelecionavelBasic.Builder("INSTRUCAO", "Instrução")
                .valueLabel("nome")
                .valueID("codigo")
                .values(em.createQuery("SELECT i FROM Instrucao i ORDER BY i.nome", Instrucao.class).getResultList())
                .build());
        
        itemsSelecionaveis.add(new DadoAlteravelItemComValorSelecionavelBasic.Builder("ESTADOCIVIL", "Estado Civil")
        		.valueLabel("nome")
                .valueID("codigo")
                .values(Arrays.asList(EstadoCivil.values()))
                .build());
        
        itemsSelecionaveis.add(new DadoAlteravelItemComValorSelecionavelBasic.Builder("PAIS_NASC", "País de Nascimento")
                .valueLabel("nome")
                .valueID("codigo")
                .values(em.createQuery("SELECT s FROM Pais s ORDER BY s.nome", Pais.class).getResultList())
                .build());

        return itemsSelecionaveis;
    }

    @Override
    public int getFormID() {
        // This id both filters the config query in init and is stamped on every record built for
        // this form.
        return DadoAlteravelFormulario.TRABALHADOR.getId();
    }
}
