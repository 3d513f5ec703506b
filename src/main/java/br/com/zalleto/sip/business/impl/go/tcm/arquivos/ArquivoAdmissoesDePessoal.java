/*
 * Builds the ADP file from three admission VO lists, written as record types 10, 20 and 30, and
 * copies each temporary-hire law document next to it. The setters only store references.
 * referencia must be set before gerarArquivo, because escrever names the file from it.
 * gerarPkListAdmissaoTempoDerteminado reads the same ativos list, so it sees whatever was last
 * passed to ativos.
 */
package br.com.zalleto.sip.business.impl.go.tcm.arquivos;

import br.com.zalleto.sip.business.impl.go.tcm.TcmgoFormatter;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoHelper;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.vo.DocumentoVo;
import br.com.zalleto.sip.persistence.vo.go.tcm.AdmissaoPessoalAtivoVO;
import br.com.zalleto.sip.persistence.vo.go.tcm.AdmissaoPessoalInativoVO;
import br.com.zalleto.sip.persistence.vo.go.tcm.AdmissaoPessoalPensionistaVO;
import java.nio.file.Files;
import java.util.ArrayList;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

/** ADP: admissions, active (10), inactive (20) and pensioners (30); the temporary-hire laws go beside it. */
public class ArquivoAdmissoesDePessoal extends ArquivoTcmgo<ArquivoAdmissoesDePessoal> {

    private List<AdmissaoPessoalAtivoVO> ativos;
    private List<AdmissaoPessoalInativoVO> inativos;
    private List<AdmissaoPessoalPensionistaVO> pensionistas;
    private List<DocumentoVo> leisAdmissoes;

    public ArquivoAdmissoesDePessoal(TcmgoFormatter formatter, TcmgoHelper helper) {
        super(formatter);
    }

    public ArquivoAdmissoesDePessoal ativos(List<AdmissaoPessoalAtivoVO> ativos) {
        this.ativos = ativos;
        return this;
    }

    public ArquivoAdmissoesDePessoal inativos(List<AdmissaoPessoalInativoVO> inativos) {
        this.inativos = inativos;
        return this;
    }

    public ArquivoAdmissoesDePessoal pensionistas(List<AdmissaoPessoalPensionistaVO> pensionistas) {
        this.pensionistas = pensionistas;
        return this;
    }

    public ArquivoAdmissoesDePessoal leisAdmissoes(List<DocumentoVo> leisAdmissoes) {
        this.leisAdmissoes = leisAdmissoes;
        return this;
    }

    /** Keys of the active admissions by temporary contract, whose law goes with the file. */
    public List<TrabalhadorPK> gerarPkListAdmissaoTempoDerteminado() {
        // Returns a fresh list in the order of ativos, empty when ativos is null or holds no
        // temporary contract; duplicate keys are kept.
        List<TrabalhadorPK> pks = new ArrayList<>();
        if (ativos != null) {
            for (AdmissaoPessoalAtivoVO a : ativos) {
                if (a.isTempoDeterminado()) {
                    pks.add(a.getTrabalhadorPK());
                }
            }
        }
        return pks;
    }

    public void gerarArquivo(Path dir) throws IOException {
        // A null list is skipped, so the file can hold only some record types; sequence numbers
        // run across all three types.
        registros("10", ativos);
        registros("20", inativos);
        registros("30", pensionistas);
        escrever(dir, "ADP");
        // Laws are written after the ADP file, each under its own name in the same folder; an
        // existing file of that name is replaced.
        if (leisAdmissoes != null) {
            for (DocumentoVo lei : leisAdmissoes) {
                Files.write(dir.resolve(lei.getNomeArquivo()), lei.getConteudo());
            }
        }
    }
}
