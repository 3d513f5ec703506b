/*
 * Writes the AFR file with one type-10 record per leave-or-return VO. referencia must be set
 * first, since it names the file, e.g. March 2024 gives AFR0324.txt.
 */
package br.com.zalleto.sip.business.impl.go.tcm.arquivos;

import br.com.zalleto.sip.business.impl.go.tcm.TcmgoFormatter;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoHelper;
import br.com.zalleto.sip.persistence.vo.go.tcm.AfastamentoReingressoVO;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

/** AFR: leaves and returns of the staff. */
public class ArquivoAfastamentosReingressosServidores extends ArquivoTcmgo<ArquivoAfastamentosReingressosServidores> {

    private List<AfastamentoReingressoVO> afastamentosReingressos;

    public ArquivoAfastamentosReingressosServidores(TcmgoFormatter formatter, TcmgoHelper helper) {
        super(formatter);
    }

    public ArquivoAfastamentosReingressosServidores afastamentosReingressos(List<AfastamentoReingressoVO> afastamentosReingressos) {
        this.afastamentosReingressos = afastamentosReingressos;
        return this;
    }

    public void gerarArquivo(Path dir) throws IOException {
        // A null list leaves only the trailer, 99000000.
        registros("10", afastamentosReingressos);
        escrever(dir, "AFR");
    }
}
