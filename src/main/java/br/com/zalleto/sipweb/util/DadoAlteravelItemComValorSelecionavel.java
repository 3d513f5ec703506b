/*
 * A changeable field that also carries a list of choices, the names of the properties read from
 * those choices, and an input type.
 */
package br.com.zalleto.sipweb.util;

import br.com.zalleto.filter.model.FilterInputType;

import java.util.List;

public interface DadoAlteravelItemComValorSelecionavel extends DadoAlteravelItem{
    public String getValueLabel();
    public void setValueLabel(String valueLabelName);  
    public String getValueID();
    public void setValueID(String valueID);  
    public List<?> getValues();
    public void setValues(List<?> values);
    public FilterInputType getInputType();
    public void setInputType(FilterInputType inputType);
}
