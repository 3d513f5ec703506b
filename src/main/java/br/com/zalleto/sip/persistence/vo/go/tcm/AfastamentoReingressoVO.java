/*
 * Holds one leave and return of a worker for the TCM-GO export. It is keyed by CPF, nomination
 * decree and post, and it gives the kind of leave as a number.
 */
package br.com.zalleto.sip.persistence.vo.go.tcm;

import java.util.Date;
import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class AfastamentoReingressoVO {

    private String orgao;
    private String unidadeOrcamentaria;
    private String cpf;
    private String decretoNomeacao;
    private String cargo;
    private Date dataAfastamento;
    private Date dataRetorno;
    private Integer tipoAfastamento;
}
