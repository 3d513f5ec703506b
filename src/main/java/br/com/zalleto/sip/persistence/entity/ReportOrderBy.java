/*
 * The only order's JPQL expression uses the alias t, so the query that appends it must give the
 * worker the alias t.
 */
package br.com.zalleto.sip.persistence.entity;

/** Order of a batch report over workers t: the JPQL expression to sort by. */
public enum ReportOrderBy {
    ALFABETICA("t.nome");

    private final String attr;

    ReportOrderBy(String attr) { this.attr = attr; }

    public String getAttr() { return attr; }
}
