/*
 * Holds one change of a worker's registry keys for the TCM-GO export. It pairs the old keys
 * (decrees, post and initial post) with the new post and the new nomination or grant decree, and
 * gives the date from which the change holds. It is set only through the all-arguments
 * constructor.
 */
package br.com.zalleto.sip.persistence.vo.go.tcm;

import java.util.Date;
import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class AlteracaoDeChavesDoCadastroVO {

    private String orgao;
    private String unidadeOrcamentaria;
    private String cpf;
    private String tipoRegistro;
    private String decretoNomeacao;
    private String decretoTrabalhador;
    private String decretoConcessaoAposentadoria;
    private String cargo;
    private String cargoInicial;
    private String novoCargo;
    private String novoDecretoDeNomeacaoConcessao;
    private Date dataInicioValidade;
}
