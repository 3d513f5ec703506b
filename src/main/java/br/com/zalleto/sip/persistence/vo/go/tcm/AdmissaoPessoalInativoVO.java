/*
 * Holds a retired worker's admission data for the TCM-GO export: personal documents, retirement
 * grant number and rule, post, nomination decree, pension-scheme link and grant date, with level
 * and class last. Values come only through the all-arguments constructor, whose parameter order is
 * the field order, so inserting a field shifts every later positional argument.
 */
package br.com.zalleto.sip.persistence.vo.go.tcm;

import br.com.zalleto.sip.persistence.entity.Sexo;
import br.com.zalleto.sip.persistence.entity.VinculoTabelaPrevidencia;
import java.util.Date;
import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class AdmissaoPessoalInativoVO {

    private String orgao;
    private String unidadeOrcamentaria;
    private String cpf;
    private String nome;
    private Sexo sexo;
    private Date dataNascimento;
    private String rg;
    private String tituloEleitor;
    private String numeroCnh;
    private String categoriaCnh;
    private String tipoDocumentoProfissional;
    private String numeroDocumentoProfissional;
    private String ufDocumentoProfissional;
    private String pis;
    private String ctps;
    private String numeroConcessaoAposentadoria;
    private String cargo;
    private String regraAposentadoria;
    private String decretoNomeacao;
    private String tipoAdmissao;
    private VinculoTabelaPrevidencia previdencia;
    private Date dataConcessao;
    private String nivel;
    private String classe;
}
