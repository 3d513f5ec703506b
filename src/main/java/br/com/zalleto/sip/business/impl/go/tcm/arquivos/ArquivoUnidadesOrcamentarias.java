/*
 * Writes the UOC file from five VO lists: budget units, expense managers, accountants, internal
 * control and legal heads. Each setter only stores its list, and gerarArquivo turns them into
 * records in the fixed order 10 to 50, with one sequence running through all of them. referencia
 * must be set before gerarArquivo so escrever can name the file.
 */
package br.com.zalleto.sip.business.impl.go.tcm.arquivos;

import br.com.zalleto.sip.business.impl.go.tcm.TcmgoFormatter;
import br.com.zalleto.sip.persistence.vo.go.tcm.GestorOrdenadorDespesaVO;
import br.com.zalleto.sip.persistence.vo.go.tcm.ResponsavelContabilidadeVO;
import br.com.zalleto.sip.persistence.vo.go.tcm.ResponsavelControleInternoVO;
import br.com.zalleto.sip.persistence.vo.go.tcm.ResponsavelSetorJuridicoVO;
import br.com.zalleto.sip.persistence.vo.go.tcm.UnidadeOrcamentariaVO;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

/** UOC: budget units (10), expense managers (20), accountants (30), internal control (40), legal (50). */
public class ArquivoUnidadesOrcamentarias extends ArquivoTcmgo<ArquivoUnidadesOrcamentarias> {

    /**
     * Each field keeps the list reference given to its setter, so changes made to that list before
     * gerarArquivo show in the file.
     */
    private List<UnidadeOrcamentariaVO> unidadesOrcamentarias;
    private List<GestorOrdenadorDespesaVO> gestoresOrdenadoresDespesas;
    private List<ResponsavelContabilidadeVO> responsaveisContabilidade;
    private List<ResponsavelControleInternoVO> responsaveisControlesInternos;
    private List<ResponsavelSetorJuridicoVO> responsaveisSetoresJuridicos;

    public ArquivoUnidadesOrcamentarias(TcmgoFormatter formatter) {
        super(formatter);
    }

    public ArquivoUnidadesOrcamentarias unidadesOrcamentarias(List<UnidadeOrcamentariaVO> unidadesOrcamentarias) {
        this.unidadesOrcamentarias = unidadesOrcamentarias;
        return this;
    }

    public ArquivoUnidadesOrcamentarias gestoresOrdenadoresDespesas(List<GestorOrdenadorDespesaVO> gestoresOrdenadoresDespesas) {
        this.gestoresOrdenadoresDespesas = gestoresOrdenadoresDespesas;
        return this;
    }

    public ArquivoUnidadesOrcamentarias responsaveisContabilidade(List<ResponsavelContabilidadeVO> responsaveisContabilidade) {
        this.responsaveisContabilidade = responsaveisContabilidade;
        return this;
    }

    public ArquivoUnidadesOrcamentarias responsaveisControlesInternos(List<ResponsavelControleInternoVO> responsaveisControlesInternos) {
        this.responsaveisControlesInternos = responsaveisControlesInternos;
        return this;
    }

    public ArquivoUnidadesOrcamentarias responsaveisSetoresJuridicos(List<ResponsavelSetorJuridicoVO> responsaveisSetoresJuridicos) {
        this.responsaveisSetoresJuridicos = responsaveisSetoresJuridicos;
        return this;
    }

    public void gerarArquivo(Path dir) throws IOException {
        // Lists that were never set stay null and are skipped. With only two units and one legal
        // head, the file holds 000001 and 000002 of type 10, 000003 of type 50 and the trailer
        // 99000003.
        registros("10", unidadesOrcamentarias);
        registros("20", gestoresOrdenadoresDespesas);
        registros("30", responsaveisContabilidade);
        registros("40", responsaveisControlesInternos);
        registros("50", responsaveisSetoresJuridicos);
        escrever(dir, "UOC");
    }
}
