/*
 * Bundles a person's identity documents: the CPF and PIS as text plus nested RG and
 * voter-registration objects. All are stored as passed, so any may be null, as in the dependent
 * record, which leaves PIS and voter registration null.
 */
package br.com.zalleto.sipweb.vo.ws.pressem;

public class DocumentosPessoaisVo {

    private final String cpf;
    private final String pis;
    private final RgVo rg;
    private final TituloEleitoralVo tituloEleitoral;

    public DocumentosPessoaisVo(String cpf, String pis, RgVo rg, TituloEleitoralVo tituloEleitoral) {
        this.cpf = cpf;
        this.pis = pis;
        this.rg = rg;
        this.tituloEleitoral = tituloEleitoral;
    }

    public String getCpf() {
        return cpf;
    }

    public String getPis() {
        return pis;
    }

    public RgVo getRg() {
        return rg;
    }

    public TituloEleitoralVo getTituloEleitoral() {
        return tituloEleitoral;
    }
}
