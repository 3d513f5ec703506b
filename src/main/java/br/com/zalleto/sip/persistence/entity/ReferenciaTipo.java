/*
 * Lists the kinds of payroll run with their REFERENCIA.TIPO code and label, and converts between
 * kind and code in both directions. The of method searches linearly by code, so the order of the
 * constants doesn't matter; the codes are in fact out of order, since DESLIGAMENTO is "3".
 * getCodigoList and isTodosSelecionados serve a filter on the chosen kinds; the second tells when
 * that filter can be dropped.
 */
package br.com.zalleto.sip.persistence.entity;

import java.util.ArrayList;
import java.util.List;
import javax.persistence.AttributeConverter;

/** Kind of payroll reference (REFERENCIA.TIPO). */
public enum ReferenciaTipo {
    FOLHA_MENSAL("1", "Folha Mensal"),
    ADIAMENTO_SALARIO("2", "Adiantamento Salarial"),
    ADIAMENTO_13("4", "Adiantamento 13º Salário"),
    FECHAMENTO_13("5", "13º Salário"),
    DESLIGAMENTO("3", "Rescisão"),
    FERIAS("6", "Férias"),
    FOLHA_COMPLEMENTAR("7", "Folha Complementar"),
    FOLHA_COMPLEMENTAR_ENCARGOS("8", "Folha Complementar com Encargos"),
    COMPLEMENTAR_DESLIGAMENTO("9", "Rescisão Complementar");

    private final String codigo;
    private final String descricao;

    ReferenciaTipo(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    public String getCodigo() { return codigo; }

    public String getDescricao() { return descricao; }

    public static ReferenciaTipo of(String codigo) {
        for (ReferenciaTipo t : values()) {
            if (t.codigo.equals(codigo)) {
                return t;
            }
        }
        // An unknown code gives null rather than an exception, and so does a null code, because
        // equals(null) is false for every constant.
        return null;
    }

    public static List<String> getCodigoList(ReferenciaTipo[] tipos) {
        List<String> codigos = new ArrayList<>();
        // A null array gives an empty list, never null.
        if (tipos != null) {
            for (ReferenciaTipo t : tipos) {
                codigos.add(t.codigo);
            }
        }
        return codigos;
    }

    /** True when no kind is picked or every kind is: no filter on the kind is needed. */
    public static boolean isTodosSelecionados(ReferenciaTipo[] tipos) {
        if (tipos == null || tipos.length == 0) {
            return true;
        }
        // Every constant must appear in the selection, and duplicates do no harm. For example,
        // {FOLHA_MENSAL, FERIAS} fails when the loop reaches ADIAMENTO_SALARIO and returns false.
        for (ReferenciaTipo t : values()) {
            boolean found = false;
            for (ReferenciaTipo s : tipos) {
                found |= s == t;
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    @javax.persistence.Converter
    public static class Converter implements AttributeConverter<ReferenciaTipo, Integer> {
        @Override
        public Integer convertToDatabaseColumn(ReferenciaTipo value) { return value == null ? null : Integer.valueOf(value.codigo); }

        @Override
        public ReferenciaTipo convertToEntityAttribute(Integer value) { return value == null ? null : of(value.toString()); }
    }
}
