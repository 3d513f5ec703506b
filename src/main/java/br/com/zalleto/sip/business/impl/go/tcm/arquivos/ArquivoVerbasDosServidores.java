/*
 * Writes one pay-item file, named REM by default or DSC after verbasAsDesconto, with one type-10
 * record per VerbaDoServidorVO; referencia must be set first.
 */
package br.com.zalleto.sip.business.impl.go.tcm.arquivos;

import br.com.zalleto.sip.business.impl.go.tcm.TcmgoFormatter;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoHelper;
import br.com.zalleto.sip.persistence.vo.go.tcm.VerbaDoServidorVO;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

/** REM (remunerations) or DSC (discounts): pay items of the staff. */
public class ArquivoVerbasDosServidores extends ArquivoTcmgo<ArquivoVerbasDosServidores> {

    private List<VerbaDoServidorVO> verbas;
    /**
     * Whichever of verbasAsRemuneracao or verbasAsDesconto was called last before gerarArquivo
     * decides the name, e.g. DSC0324.txt for discounts in March 2024.
     */
    private String nome = "REM";

    public ArquivoVerbasDosServidores(TcmgoFormatter formatter, TcmgoHelper helper) {
        super(formatter);
    }

    public ArquivoVerbasDosServidores verbas(List<VerbaDoServidorVO> verbas) {
        this.verbas = verbas;
        return this;
    }

    public ArquivoVerbasDosServidores verbasAsRemuneracao() {
        nome = "REM";
        return this;
    }

    public ArquivoVerbasDosServidores verbasAsDesconto() {
        nome = "DSC";
        return this;
    }

    public void gerarArquivo(Path dir) throws IOException {
        // Remunerations and discounts share the same VO type and layout; only the file name
        // differs.
        registros("10", verbas);
        escrever(dir, nome);
    }
}
