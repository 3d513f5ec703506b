/*
 * Contract for a form's list of changeable fields and its numeric form ID.
 */
package br.com.zalleto.sipweb.util;

import java.util.List;

public interface DadoAlteravel {
    public List<DadoAlteravelItem> getItems();
    public int getFormID();  
}
