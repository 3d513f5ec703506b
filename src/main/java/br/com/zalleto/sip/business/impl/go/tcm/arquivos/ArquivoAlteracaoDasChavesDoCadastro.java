/*
 * Writes the ACC file of cargo key changes, one type-10 record per VO; referencia must be set
 * first because it names the file.
 */
package br.com.zalleto.sip.business.impl.go.tcm.arquivos;

import br.com.zalleto.sip.business.impl.go.tcm.TcmgoFormatter;
import br.com.zalleto.sip.persistence.vo.go.tcm.AlteracaoDeChavesDoCadastroVO;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

/** ACC: register key (cargo) changes. */
public class ArquivoAlteracaoDasChavesDoCadastro extends ArquivoTcmgo<ArquivoAlteracaoDasChavesDoCadastro> {

    private List<AlteracaoDeChavesDoCadastroVO> alteracoes;

    public ArquivoAlteracaoDasChavesDoCadastro(TcmgoFormatter formatter) {
        super(formatter);
    }

    public ArquivoAlteracaoDasChavesDoCadastro alteracoes(List<AlteracaoDeChavesDoCadastroVO> alteracoes) {
        this.alteracoes = alteracoes;
        return this;
    }

    public void gerarArquivo(Path dir) throws IOException {
        // The non-static fields of each VO become the record fields; a null list yields a file
        // with only the trailer.
        registros("10", alteracoes);
        escrever(dir, "ACC");
    }
}
