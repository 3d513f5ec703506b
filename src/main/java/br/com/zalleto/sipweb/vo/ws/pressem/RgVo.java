/*
 * Holds an identity-card record: its number, the issuing body text, the state and the issue date.
 * The constructor converts the UF to its name.
 */
package br.com.zalleto.sipweb.vo.ws.pressem;

import br.com.zalleto.sip.persistence.entity.UF;

import java.util.Date;

public class RgVo {

    private final String rg;
    private final String orgaoExpedidorUf;
    private final String uf;
    private final Date dataEmissao;

    public RgVo(String rg, String orgaoExpedidorUf, UF uf, Date dataEmissao) {
        this.rg = rg;
        this.orgaoExpedidorUf = orgaoExpedidorUf;
        // A null UF gives a null name. The dependent record passes null here, so its RG never
        // carries a state.
        this.uf = uf == null ? null : uf.getName();
        this.dataEmissao = dataEmissao;
    }

    public String getRg() {
        return rg;
    }

    public String getOrgaoExpedidorUf() {
        return orgaoExpedidorUf;
    }

    public String getUf() {
        return uf;
    }

    public Date getDataEmissao() {
        return dataEmissao;
    }
}
