/*
 * Writes the ORGAO file, with the órgão and its manager as one type-10 record and the RPPS rates
 * as type-20 records, and separately copies the rates' law document. The hasAliquotas flag gates
 * both the type-20 records and the law copy, so rates and a law set while it is false are ignored.
 * referencia must be set before gerarArquivo.
 */
package br.com.zalleto.sip.business.impl.go.tcm.arquivos;

import br.com.zalleto.sip.business.impl.go.tcm.TcmgoFormatter;
import br.com.zalleto.sip.persistence.vo.DocumentoVo;
import br.com.zalleto.sip.persistence.vo.go.tcm.AliquotaVigenteRPPSVO;
import br.com.zalleto.sip.persistence.vo.go.tcm.OrgaoGestorResponsavelVO;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

/** ORGAO: the órgão with its manager (10) and RPPS rates (20); the rates' law goes beside it. */
public class ArquivoOrgao extends ArquivoTcmgo<ArquivoOrgao> {

    private OrgaoGestorResponsavelVO orgao;
    private List<AliquotaVigenteRPPSVO> aliquotas;
    private DocumentoVo leiAliquotas;
    private boolean hasAliquotas;

    public ArquivoOrgao(TcmgoFormatter formatter) {
        super(formatter);
    }

    public ArquivoOrgao orgao(OrgaoGestorResponsavelVO orgao) {
        this.orgao = orgao;
        return this;
    }

    public ArquivoOrgao aliquotas(List<AliquotaVigenteRPPSVO> aliquotas) {
        this.aliquotas = aliquotas;
        return this;
    }

    public ArquivoOrgao leiAliquotas(DocumentoVo leiAliquotas) {
        this.leiAliquotas = leiAliquotas;
        return this;
    }

    public ArquivoOrgao hasAliquotas(boolean hasAliquotas) {
        this.hasAliquotas = hasAliquotas;
        return this;
    }

    public void gerarArquivo(Path dir) throws IOException {
        // A null órgão gives an empty list, so no type-10 record is written instead of a failure.
        registros("10", orgao == null ? Collections.emptyList() : Collections.singletonList(orgao));
        registros("20", hasAliquotas ? aliquotas : null);
        escrever(dir, "ORGAO");
    }

    /** The law document of the rates, as stored, under its own file name. */
    public void gerarArquivoLeiAliquotas(Path dir) throws IOException {
        // Nothing is written when the flag is false or the law or its content is missing.
        // gerarArquivo does not call this method, so callers must invoke both.
        if (hasAliquotas && leiAliquotas != null && leiAliquotas.getConteudo() != null) {
            Files.write(dir.resolve(leiAliquotas.getNomeArquivo()), leiAliquotas.getConteudo());
        }
    }
}
