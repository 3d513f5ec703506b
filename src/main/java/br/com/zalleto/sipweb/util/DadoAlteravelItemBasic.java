/*
 * Immutable pair of a column name and a label that implements DadoAlteravelItem. Both values are
 * fixed at construction and returned as given, including null.
 */
package br.com.zalleto.sipweb.util;

/** A plain editable field: column and label of a visible AlteracaoCadastralConfig row. */
public class DadoAlteravelItemBasic implements DadoAlteravelItem {

    private final String columnName;
    private final String label;

    public DadoAlteravelItemBasic(String columnName, String label) {
        this.columnName = columnName;
        this.label = label;
    }

    @Override
    public String getColumnName() {
        return columnName;
    }

    @Override
    public String getLabel() {
        return label;
    }
}
