/*
 * A changeable field: its database column name and its display label.
 */
package br.com.zalleto.sipweb.util;

public interface DadoAlteravelItem {
    public String getColumnName();
    public String getLabel();  
}
