/*
 * Read-only record of a worker who left: identity, appointment decree, post, leaving date and
 * document, plus integer leave and leaving-type codes.
 */
package br.com.zalleto.sip.persistence.vo.go.tcm;

import java.util.Date;
import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ServidorDesligadoVO {

    private String orgao;
    private String unidadeOrcamentaria;
    private String cpf;
    private String nome;
    private String decretoNomeacao;
    private String cargo;
    private Date dataDesligamento;
    private String documentoDesligamento;
    private Integer codigoAfastamento;
    private Integer tipoDesligamento;
}
