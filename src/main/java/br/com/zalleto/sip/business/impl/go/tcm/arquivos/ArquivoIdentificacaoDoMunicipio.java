/*
 * Writes the IDE file with a single type-10 record built from the identification VO; referencia
 * must be set first to name the file.
 */
package br.com.zalleto.sip.business.impl.go.tcm.arquivos;

import br.com.zalleto.sip.business.impl.go.tcm.TcmgoFormatter;
import br.com.zalleto.sip.persistence.vo.go.tcm.ArquivoIdentificacaoDoMunicipioVO;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Collections;

/** IDE: municipality, órgão and órgão type. */
public class ArquivoIdentificacaoDoMunicipio extends ArquivoTcmgo<ArquivoIdentificacaoDoMunicipio> {

    private ArquivoIdentificacaoDoMunicipioVO identificacao;

    public ArquivoIdentificacaoDoMunicipio(TcmgoFormatter formatter) {
        super(formatter);
    }

    public ArquivoIdentificacaoDoMunicipio identificacao(ArquivoIdentificacaoDoMunicipioVO identificacao) {
        this.identificacao = identificacao;
        return this;
    }

    public void gerarArquivo(Path dir) throws IOException {
        // A null identificacao is still wrapped in the list, and reading its fields then throws
        // NullPointerException, so it must be set before this call.
        registros("10", Collections.singletonList(identificacao));
        escrever(dir, "IDE");
    }
}
