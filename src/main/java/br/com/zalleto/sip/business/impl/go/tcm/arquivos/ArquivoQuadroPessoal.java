/*
 * Writes the QPE file: each cargo VO becomes a type-10 record prefixed by the órgão code, then
 * class and level VOs become type-20 records. referencia must be set first to name the file.
 */
package br.com.zalleto.sip.business.impl.go.tcm.arquivos;

import br.com.zalleto.sip.business.impl.go.tcm.TcmgoFormatter;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoHelper;
import br.com.zalleto.sip.persistence.vo.go.tcm.QuadroPessoalClasseNivelVO;
import br.com.zalleto.sip.persistence.vo.go.tcm.QuadroPessoalVO;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

/** QPE: cargos of the órgão (10) and their classes and levels (20). */
public class ArquivoQuadroPessoal extends ArquivoTcmgo<ArquivoQuadroPessoal> {

    private List<QuadroPessoalVO> quadrosPessoais;
    private List<QuadroPessoalClasseNivelVO> classesNiveis;
    private String orgao;

    public ArquivoQuadroPessoal(TcmgoFormatter formatter, TcmgoHelper helper) {
        super(formatter);
    }

    public ArquivoQuadroPessoal quadrosPessoais(List<QuadroPessoalVO> quadrosPessoais) {
        this.quadrosPessoais = quadrosPessoais;
        return this;
    }

    public ArquivoQuadroPessoal classesNiveis(List<QuadroPessoalClasseNivelVO> classesNiveis) {
        this.classesNiveis = classesNiveis;
        return this;
    }

    public ArquivoQuadroPessoal orgao(String orgao) {
        this.orgao = orgao;
        return this;
    }

    public void gerarArquivo(Path dir) throws IOException {
        // The órgão string goes before each cargo VO's own fields and, being a String, is padded
        // to 60 characters; a null órgão becomes 60 blanks.
        registros("10", quadrosPessoais, orgao);
        registros("20", classesNiveis);
        escrever(dir, "QPE");
    }
}
