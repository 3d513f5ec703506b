/*
 * Writes the CAP staff register from three VO lists: active, inactive and pensioner. The fluent
 * setters store them, and gerarArquivo emits them in that fixed order as types 10, 20 and 30.
 * referencia must be set beforehand to name the file.
 */
package br.com.zalleto.sip.business.impl.go.tcm.arquivos;

import br.com.zalleto.sip.business.impl.go.tcm.TcmgoFormatter;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoHelper;
import br.com.zalleto.sip.persistence.vo.go.tcm.CadastroPessoaInativoVO;
import br.com.zalleto.sip.persistence.vo.go.tcm.CadastroPessoaPensionistaVO;
import br.com.zalleto.sip.persistence.vo.go.tcm.CadastroPessoalAtivoVO;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

/** CAP: staff register, active (10), inactive (20) and pensioners (30). */
public class ArquivoCadastroDePessoal extends ArquivoTcmgo<ArquivoCadastroDePessoal> {

    private List<CadastroPessoalAtivoVO> ativos;
    private List<CadastroPessoaInativoVO> inativos;
    private List<CadastroPessoaPensionistaVO> pensionistas;

    public ArquivoCadastroDePessoal(TcmgoFormatter formatter, TcmgoHelper helper) {
        super(formatter);
    }

    public ArquivoCadastroDePessoal ativos(List<CadastroPessoalAtivoVO> ativos) {
        this.ativos = ativos;
        return this;
    }

    public ArquivoCadastroDePessoal inativos(List<CadastroPessoaInativoVO> inativos) {
        this.inativos = inativos;
        return this;
    }

    public ArquivoCadastroDePessoal pensionistas(List<CadastroPessoaPensionistaVO> pensionistas) {
        this.pensionistas = pensionistas;
        return this;
    }

    public void gerarArquivo(Path dir) throws IOException {
        // The order of these calls sets the sequence: two active and one inactive record are
        // numbered 000001, 000002 and 000003, and the trailer reads 99000003; null lists add
        // nothing.
        registros("10", ativos);
        registros("20", inativos);
        registros("30", pensionistas);
        escrever(dir, "CAP");
    }
}
