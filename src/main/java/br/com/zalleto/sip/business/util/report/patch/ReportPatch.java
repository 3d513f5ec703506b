/*
 * Contract for a change made in place to a LayoutRelatorio; implementations alter the given object
 * and return nothing.
 */
package br.com.zalleto.sip.business.util.report.patch;

import br.com.zalleto.sip.persistence.entity.LayoutRelatorio;

/** An update applied in place to the bytes of a stored layout. */
public interface ReportPatch {

    void apply(LayoutRelatorio layout);
}
