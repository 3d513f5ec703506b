/*
 * Holds one node of a navigation menu: a label plus either a navigation outcome (a leaf) or an
 * ordered list of child items (a group).
 */
package br.com.zalleto.sipweb.impl;

import java.util.LinkedList;

public class SipMenuItem {

    private LinkedList<SipMenuItem> items;
    private final String label;
    private String outcome;
    
    /**
     * Leaf items get an outcome and no child list, so getItems returns null for them.
     */
    public SipMenuItem(String label, String outcome) {
        this.label = label;
        this.outcome = outcome;
    }
    
    /**
     * Group items start with an empty list that callers fill through getItems. Their outcome stays
     * null.
     */
    public SipMenuItem(String label) {
        this.label = label;
        this.items = new LinkedList<>();
    }

    public LinkedList<SipMenuItem> getItems() {
        return items;
    }

    public String getLabel() {
        return label;
    }

    public String getOutcome() {
        return outcome;
    }

}
