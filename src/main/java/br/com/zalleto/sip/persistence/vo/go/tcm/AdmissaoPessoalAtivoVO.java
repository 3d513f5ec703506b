/*
 * Holds an active worker's admission data for the TCM-GO export. It is set once through the
 * all-arguments constructor, whose parameters follow the field order below, and read through
 * getters. Two answers are derived from it: the worker's key, rebuilt from entidade and registro,
 * and whether the hire is temporary.
 */
package br.com.zalleto.sip.persistence.vo.go.tcm;

import br.com.zalleto.sip.persistence.entity.DeficienciaRais;
import br.com.zalleto.sip.persistence.entity.Sexo;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.entity.VinculoTabelaPrevidencia;
import java.util.Date;
import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class AdmissaoPessoalAtivoVO {

    private String orgao;
    private String unidadeOrcamentaria;
    /**
     * Entity code, the first part of the key built by getTrabalhadorPK. registro is the second
     * part.
     */
    private String entidade;
    private String registro;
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
    private String decretoNomeacao;
    private String cargo;
    private Date dataNomeacao;
    private Date dataPosse;
    private Date dataExercicio;
    private Date dataTermino;
    private DeficienciaRais deficiencia;
    private String localTrabalho;
    private String numeroConcurso;
    /**
     * Boxed so that a missing rank can stay null.
     */
    private Integer classificacaoConcurso;
    private String numeroEdital;
    private String tipoAdmissao;
    private Integer acumuloCargo;
    private String especificacaoAcumuloCargo;
    private Boolean compatibilidadeHorario;
    private String fonteRecurso;
    private VinculoTabelaPrevidencia previdencia;
    private String nivel;
    private String classe;
    private String numeroProcessoEdital;
    private String leiAutorizativa;

    public TrabalhadorPK getTrabalhadorPK() {
        // Builds a new key on every call from entidade and registro, in that order. Null values
        // are passed through unchanged.
        return new TrabalhadorPK(entidade, registro);
    }

    /** A contract with an end date is a temporary hire. */
    public boolean isTempoDeterminado() {
        // The presence of an end date alone decides. Its value is not compared with any other
        // date.
        return dataTermino != null;
    }
}
