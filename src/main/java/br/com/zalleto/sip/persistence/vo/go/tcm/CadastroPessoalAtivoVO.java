/*
 * Holds an active worker's registry data for the TCM-GO export, from documents and schooling
 * through nomination, tenure, placement and contest data to accumulated posts, funding source and
 * pension scheme. All values come through the all-arguments constructor in field order. Unlike the
 * other registry records, it also carries entidade, registro and the current post code, which are
 * the worker's own keys in this system.
 */
package br.com.zalleto.sip.persistence.vo.go.tcm;

import br.com.zalleto.sip.persistence.entity.Sexo;
import br.com.zalleto.sip.persistence.entity.SituacaoFuncional;
import br.com.zalleto.sip.persistence.entity.VinculoTabelaPrevidencia;
import java.util.Date;
import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class CadastroPessoalAtivoVO {

    private String orgao;
    private String unidadeOrcamentaria;
    private String cpf;
    private String tipoLancamento;
    private String nome;
    private Sexo sexo;
    private Date dataNascimento;
    private String nomeMae;
    private String nomePai;
    private String rg;
    private String tituloEleitor;
    private String numeroCnh;
    private String categoriaCnh;
    private String registroProfissional;
    private String pis;
    private String ctps;
    private String escolaridade;
    private String decretoNomeacao;
    private String cargo;
    private SituacaoFuncional situacaoFuncional;
    private Date dataNomeacao;
    private Date dataPosseAdmissao;
    private Date dataExercicio;
    private Date dataLotacao;
    private String codigoOrgaoRegistroAdmissao;
    private String enteOrigem;
    private Date dataFinal;
    private String localTrabalho;
    private String resolucaoRegistro;
    private Integer classificacaoConcurso;
    private String edital;
    private String tipoAdmissao;
    /**
     * Named acumulaCargo here but acumuloCargo in the admission record. The Lombok getters
     * therefore differ as well: getAcumulaCargo here and getAcumuloCargo there.
     */
    private Integer acumulaCargo;
    private String especificacaoAcumuloCargo;
    private Boolean compatibilidadeHorario;
    private String fonteRecurso;
    private VinculoTabelaPrevidencia previdencia;
    private String nivel;
    private String classe;
    private String entidade;
    private String registro;
    private String cargoAtualCodigo;
    private String leiAutorizativa;
}
