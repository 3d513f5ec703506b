package br.com.zalleto.sipweb.vo.ws;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A worker's contract as the web service and the payslip give it out. */
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TrabalhadorWebserviceMiniVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String entidade;
    private String registro;
    private Integer matricula;
    private Short contrato;
    private String matriculaContrato;
    private String nome;
    private String cpf;
    private String pis;
    private Date dataNascimento;
    private Date dataAdmissao;
    private Date dataDemissao;
    private String situacaoCalculo;
    private String situacaoCalculoNome;
    private String cargoInicial;
    private String cargoInicialNome;
    private String cargoAtual;
    private String cargoAtualNome;
    private String categoriaFuncional;
    private String categoriaFuncionalNome;
    private String divisao;
    private String divisaoNome;
    private String subdivisao;
    private String subdivisaoNome;
    private String unidade;
    private String unidadeNome;
    private String vinculo;
    private String vinculoNome;
    private String localTrabalhoCodigo;
    private String localTrabalhoNome;
    private Map<String, String> camposUsuario;
}
