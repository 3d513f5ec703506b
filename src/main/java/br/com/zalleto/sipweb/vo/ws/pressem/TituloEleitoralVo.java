/*
 * Holds the three voter-registration fields as immutable strings. They are set only through the
 * constructor, stored as received with nulls included, and read through the getters.
 */
package br.com.zalleto.sipweb.vo.ws.pressem;

public class TituloEleitoralVo {

    private final String tituloEleitor;
    private final String zonaEleitoral;
    private final String secaoEleitoral;

    public String getTituloEleitor() {
        return tituloEleitor;
    }

    public String getZonaEleitoral() {
        return zonaEleitoral;
    }

    public String getSecaoEleitoral() {
        return secaoEleitoral;
    }

    public TituloEleitoralVo(String tituloEleitor, String zonaEleitoral, String secaoEleitoral) {
        this.tituloEleitor = tituloEleitor;
        this.zonaEleitoral = zonaEleitoral;
        this.secaoEleitoral = secaoEleitoral;
    }

}
