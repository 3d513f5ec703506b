/*
 * Writes the INF file: one type-10 record with the system name SIPWEB, the reference as year plus
 * month, and the moment of generation.
 */
package br.com.zalleto.sip.business.impl.go.tcm.arquivos;

import br.com.zalleto.sip.business.impl.go.tcm.TcmgoFormatter;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Date;

/** INF: the system that produced the files and when. */
public class ArquivoInformacoesDoSistemaDeInformatica extends ArquivoTcmgo<ArquivoInformacoesDoSistemaDeInformatica> {

    public ArquivoInformacoesDoSistemaDeInformatica(TcmgoFormatter formatter) {
        super(formatter);
    }

    public void gerarArquivo(Path dir) throws IOException {
        // March 2024 gives "202403"; new Date() is formatted as ddMMyyyy, so only the generation
        // day appears.
        registro("10", "SIPWEB", referencia.getAno() + referencia.getMes(), new Date());
        escrever(dir, "INF");
    }
}
