/*
 * Serializable mutable holder for a payslip's totals, tax bases, dependents and bank data. Lombok
 * supplies getters, setters and a no-args constructor. Every field is a wrapper type, so null
 * means not filled rather than zero.
 */
package br.com.zalleto.sipweb.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** Totals, bases and bank data of a payslip. */
@Getter
@Setter
@NoArgsConstructor
public class BasesVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Money values are Double, counts are Short or Integer and the bank fields are plain strings.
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
    private String bancoNome;
    private String agencia;
    private String conta;
    private String tipoConta;
    private Short qtddeptsirrf;
    private Short qtdDependentesFamilia;
    private Double valorDependentesIrrf;
    private Double baseCalculo;
    private String categoriaFuncional;
    private Double valorPrevidencia;
    private Date dataCredito;
    private Integer faltasAbonadas;
    private Date dataPagamento;
}
