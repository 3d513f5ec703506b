/*
 * Writes the IVP file from two VO lists: multiple pension links become type-10 records and the
 * pension details of ceded staff become type-20 records. Both lists are stored by fluent setters
 * and read only in gerarArquivo, which also needs referencia set to name the file.
 */
package br.com.zalleto.sip.business.impl.go.tcm.arquivos;

import br.com.zalleto.sip.business.impl.go.tcm.TcmgoFormatter;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoHelper;
import br.com.zalleto.sip.persistence.vo.go.tcm.DetalhamentoDeMultiploVinculoVO;
import br.com.zalleto.sip.persistence.vo.go.tcm.DetalhamentoPrevidenciarioDeServidorCedidoVO;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

/** IVP: multiple pension links (10) and ceded staff (20). */
public class ArquivoIdentificacaoDeVinculoPrevidenciario extends ArquivoTcmgo<ArquivoIdentificacaoDeVinculoPrevidenciario> {

    private List<DetalhamentoDeMultiploVinculoVO> detalhamentoMultiploVinculo;
    private List<DetalhamentoPrevidenciarioDeServidorCedidoVO> detalhamentoPrevidenciarioDeServidorCedido;

    public ArquivoIdentificacaoDeVinculoPrevidenciario(TcmgoFormatter formatter, TcmgoHelper helper) {
        super(formatter);
    }

    public ArquivoIdentificacaoDeVinculoPrevidenciario detalhamentoMultiploVinculo(List<DetalhamentoDeMultiploVinculoVO> detalhamentoMultiploVinculo) {
        this.detalhamentoMultiploVinculo = detalhamentoMultiploVinculo;
        return this;
    }

    public ArquivoIdentificacaoDeVinculoPrevidenciario detalhamentoPrevidenciarioDeServidorCedido(List<DetalhamentoPrevidenciarioDeServidorCedidoVO> detalhamentoPrevidenciarioDeServidorCedido) {
        this.detalhamentoPrevidenciarioDeServidorCedido = detalhamentoPrevidenciarioDeServidorCedido;
        return this;
    }

    public void gerarArquivo(Path dir) throws IOException {
        // Type 10 always precedes type 20, and the six-digit sequence continues across both; e.g.
        // three links and two ceded staff give 000001 to 000005 and the trailer 99000005. A null
        // list is skipped.
        registros("10", detalhamentoMultiploVinculo);
        registros("20", detalhamentoPrevidenciarioDeServidorCedido);
        escrever(dir, "IVP");
    }
}
