/*
 * Holds a retired person's registry data for the TCM-GO export. It includes the parents' names,
 * schooling and admission-registration fields that the admission record lacks. Values come only
 * through the all-arguments constructor in field order, so its long run of String parameters must
 * be passed in exactly this sequence.
 */
package br.com.zalleto.sip.persistence.vo.go.tcm;

import br.com.zalleto.sip.persistence.entity.Sexo;
import br.com.zalleto.sip.persistence.entity.VinculoTabelaPrevidencia;
import java.util.Date;
import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class CadastroPessoaInativoVO {

    private String orgao;
    private String unidadeOrcamentaria;
    private String cpf;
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
    private String numeroConcessaoAposentadoria;
    private String cargo;
    private String decretoNomeacao;
    private Date dataConcessao;
    private String codigoOrgaoRegistroAdmissao;
    private String resolucaoRegistro;
    private String tipoAdmissao;
    private VinculoTabelaPrevidencia previdencia;
    private String nivel;
    private String classe;
}
