/*
 * Maps one month of pension history per worker. Each row holds the entity code, registration, and
 * year and month as strings, plus the monthly salary, the monthly and 13th contributions and the
 * employer total. No association links the row to other entities, so queries must match EMPRESA
 * and REGISTRO themselves.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** Pension contributions of a worker before the payroll system (RPPS history) (table RPPS_HISTORICO_FINANCEIRO). */
@Entity
@Table(name = "RPPS_HISTORICO_FINANCEIRO")
@Getter
@Setter
public class RpssHistoricoFinanceiro implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    @Column(name = "EMPRESA", length = 3)
    private String entidadeCodigo;

    @Column(name = "REGISTRO", length = 10)
    private String registro;

    @Column(name = "ANO", length = 4)
    private String ano;

    @Column(name = "MES", length = 2)
    private String mes;

    @Column(name = "SALARIO_MENSAL")
    private Double salarioMensal;

    @Column(name = "CONTRIBUICAO_MENSAL")
    private Double contribuicaoMensal;

    @Column(name = "CONTRIBUICAO_13")
    private Double contribuicao13;

    @Column(name = "TOTAL_PATRONAL")
    private Double totalPatronal;
}
