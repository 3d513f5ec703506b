/*
 * Writes the DES file of dismissed staff, one type-10 record per ServidorDesligadoVO, named from
 * the referencia that must be set before gerarArquivo.
 */
package br.com.zalleto.sip.business.impl.go.tcm.arquivos;

import br.com.zalleto.sip.business.impl.go.tcm.TcmgoFormatter;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoHelper;
import br.com.zalleto.sip.persistence.vo.go.tcm.ServidorDesligadoVO;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

/** DES: dismissals of the staff. */
public class ArquivoDesligamentoDosServidores extends ArquivoTcmgo<ArquivoDesligamentoDosServidores> {

    private List<ServidorDesligadoVO> servidoresDesligados;

    public ArquivoDesligamentoDosServidores(TcmgoFormatter formatter, TcmgoHelper helper) {
        super(formatter);
    }

    public ArquivoDesligamentoDosServidores servidoresDesligados(List<ServidorDesligadoVO> servidoresDesligados) {
        this.servidoresDesligados = servidoresDesligados;
        return this;
    }

    public void gerarArquivo(Path dir) throws IOException {
        // The record layout comes from the VO's fields through ArquivoTcmgo; a null list gives
        // only the 99000000 trailer.
        registros("10", servidoresDesligados);
        escrever(dir, "DES");
    }
}
