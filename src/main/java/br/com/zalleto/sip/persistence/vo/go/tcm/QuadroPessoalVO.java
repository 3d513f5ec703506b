/*
 * Read-only record of a post in the staff table: code, name, nature, political-agent class,
 * openings, weekly hours, schooling, exclusivity and CBO.
 */
package br.com.zalleto.sip.persistence.vo.go.tcm;

import br.com.zalleto.sip.persistence.entity.CargoNatureza;
import br.com.zalleto.sip.persistence.entity.ClassificacaoAgentePolitico;
import java.util.Date;
import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class QuadroPessoalVO {

    private String codigo;
    private String nome;
    private CargoNatureza natureza;
    private ClassificacaoAgentePolitico classificacaoAgentePolitico;
    private Integer vagas;
    private Double horasSemanal;
    private String escolaridade;
    private Boolean dedicacaoExclusiva;
    private String cbo;
    /**
     * Creation and extinction each carry a law and a date, while alteration has only a law string.
     */
    private String leiCriacao;
    private Date dataCriacao;
    private String leiAlteracao;
    private String leiExtincao;
    private Date dataExtincao;
}
