/*
 * Mutable item holding a column name, a label and an optional choice list. It is built either
 * through the public constructor, which leaves the choice settings null, or through Builder, which
 * defaults the input type to SELECT_ONE_MENU. createItem is a shortcut for a UF drop-down.
 */
package br.com.zalleto.sipweb.util;

import br.com.zalleto.filter.model.FilterInputType;
import br.com.zalleto.sip.persistence.entity.UF;

import java.util.Arrays;
import java.util.List;

public class DadoAlteravelItemComValorSelecionavelBasic implements DadoAlteravelItemComValorSelecionavel{
    private String columnName;
    private String label;
    private String valueLabel;
    private String valueID;
    /**
     * Holds the exact list passed in, not a copy, so later changes to that list show through
     * getValues.
     */
    private List<?> values;
    private FilterInputType inputType;

    /**
     * Leaves valueLabel, valueID, values and inputType null until the setters are called.
     */
    public DadoAlteravelItemComValorSelecionavelBasic(String columnName, String label) {
        this.columnName = columnName;
        this.label = label;
    }
    
    /**
     * Copies each builder field, so one Builder can produce several items that share the same
     * values list.
     */
    private DadoAlteravelItemComValorSelecionavelBasic(Builder builder) {
        this.columnName = builder.columnName;
        this.label = builder.label;
        this.valueLabel = builder.valueLabel;
        this.valueID = builder.valueID;
        this.values = builder.values;
        this.inputType = builder.inputType;
    }

    @Override
    public String getColumnName() {
        return columnName;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getValueLabel() {
        return valueLabel;
    }

    @Override
    public List<?> getValues() {
        return values;
    }

    @Override
    public FilterInputType getInputType() {
        return inputType;
    }

    @Override
    public void setValueLabel(String label){
        this.valueLabel = label;
    }
    
    @Override
    public void setValues(List<?> values) {
        this.values = values;
    }
 
    @Override
    public void setInputType(FilterInputType inputType) {
        this.inputType = inputType;
    }
    
    @Override
    public String getValueID() {
        return valueID;
    }
    
    @Override
    public void setValueID(String valueID){
        this.valueID = valueID;
    }
    
    public static class Builder {      
        private String columnName;
        private String label;
        private String valueLabel;
        private String valueID;
        private List<?> values;
        /**
         * This default applies unless inputType() is called.
         */
        private FilterInputType inputType = FilterInputType.SELECT_ONE_MENU;

        public Builder(String columnName, String label) {
            this.columnName = columnName;
            this.label = label;
        }
        
        public DadoAlteravelItemComValorSelecionavelBasic build(){        
            return new DadoAlteravelItemComValorSelecionavelBasic(this);       
        }

        /**
         * Each setter returns this so calls can be chained; any setting that is never called stays
         * null in the built item.
         */
        public Builder valueLabel(String valueLabel) {
            this.valueLabel = valueLabel;
            return this;
        }
        
        public Builder valueID(String valueID){
            this.valueID = valueID;
            return this;
        }

        public Builder values(List<?> values) {
            this.values = values;
            return this;
        }

        public Builder inputType(FilterInputType inputType) {
            this.inputType = inputType;
            return this;
        }
    }
    
    /**
     * Builds a UF drop-down for any column, reading name as both valueLabel and valueID from every
     * UF constant, as the dependent and previous-employment forms do.
     */
    public static DadoAlteravelItem createItem(String columnName, String label){
        return new DadoAlteravelItemComValorSelecionavelBasic.Builder(columnName, label)
                .valueLabel("name")
                .valueID("name")
                .values(Arrays.asList(UF.values()))
                .build();
    }
}
