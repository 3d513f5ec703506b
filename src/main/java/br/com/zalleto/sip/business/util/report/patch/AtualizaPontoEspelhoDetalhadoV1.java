/*
 * Rewrites a stored report layout in place, changing each language attribute from groovy to java
 * in its UTF-8 XML.
 */
package br.com.zalleto.sip.business.util.report.patch;

import br.com.zalleto.sip.persistence.entity.LayoutRelatorio;
import java.nio.charset.StandardCharsets;

/** Detailed ponto "espelho" v1: expressions in Groovy are switched to Java, the language the server compiles. */
public class AtualizaPontoEspelhoDetalhadoV1 implements ReportPatch {

    @Override
    public void apply(LayoutRelatorio layout) {
        // A layout without bytes is left as it is.
        if (layout.getLayout() != null) {
            String xml = new String(layout.getLayout(), StandardCharsets.UTF_8);
            // Only the exact text language="groovy" is matched; other spacing or single quotes are
            // not.
            layout.setLayout(xml.replace("language=\"groovy\"", "language=\"java\"").getBytes(StandardCharsets.UTF_8));
        }
    }
}
