/*
 * Mutable, serializable figures of one payslip in the web-service feed: totals and tax bases, bank
 * data, dependant counts and the worker's placement.
 */
package br.com.zalleto.sipweb.vo.ws;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** Bases of a payslip in the web-service feed, with the codes and names of its placement. */
@Getter
@Setter
@NoArgsConstructor
public class BasesVoWs implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Totals of earnings and deductions, the net pay, the salary, and the INSS, FGTS and IRRF
     * bases and FGTS value.
     */
    private Double totalProventos;
    private Double totalDescontos;
    private Double liquido;
    private Double valorsalario;
    private Double baseinss;
    private Double basefgts;
    private Double valorfgts;
    private Double baseirrf;
    private String banco;
    private String agencia;
    private String conta;
    private Short qtddeptsirrf;
    private Short qtdDependentesFamilia;
    private Double valorDependentesIrrf;
    /**
     * From here on each code field is followed by a *Nome field holding the name of that code.
     */
    private Integer categoriaFuncional;
    private String categoriaFuncionalNome;
    private String cargoAtual;
    private String cargoAtualNome;
    private String divisao;
    private String divisaoNome;
    private String subdivisao;
    private String subdivisaoNome;
    private String unidade;
    private String unidadeNome;
    private String localTrabalho;
    private String localTrabalhoNome;
}
