/*
 * Holds a worker's identity and admission data for the TCE-MG person files. The seven-argument
 * constructor fills only the final fields and leaves matricula, registro and registroTce null. The
 * ten-argument form chains to it and then sets those three, so rows built with the short form
 * carry no record keys.
 */
package br.com.zalleto.sip.persistence.vo;

import br.com.zalleto.sip.persistence.entity.Sexo;
import java.io.Serializable;
import java.util.Date;
import lombok.Getter;

/** A worker as the TCE-MG person files show it. */
@Getter
public class TrabalhadorTceMgVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Set only by the ten-argument constructor, like registro and registroTce. There are no
     * setters, so these cannot be filled in later.
     */
    private Integer matricula;
    private String registro;
    private final String cpf;
    private final String nome;
    private final Sexo sexo;
    private final Date dataNascimento;
    /** Earliest admission among the records of the same CPF. */
    private final Date primeiraDataAdmissao;
    private final Date dataAdmissao;
    private final Date dataHoraAlteracao;
    private String registroTce;

    public TrabalhadorTceMgVO(String cpf, String nome, Sexo sexo, Date dataNascimento, Date primeiraDataAdmissao,
            Date dataAdmissao, Date dataHoraAlteracao) {
        this.cpf = cpf;
        this.nome = nome;
        this.sexo = sexo;
        this.dataNascimento = dataNascimento;
        this.primeiraDataAdmissao = primeiraDataAdmissao;
        this.dataAdmissao = dataAdmissao;
        this.dataHoraAlteracao = dataHoraAlteracao;
    }

    public TrabalhadorTceMgVO(Integer matricula, String registro, String cpf, String nome, Sexo sexo, Date dataNascimento,
            Date primeiraDataAdmissao, Date dataAdmissao, Date dataHoraAlteracao, String registroTce) {
        this(cpf, nome, sexo, dataNascimento, primeiraDataAdmissao, dataAdmissao, dataHoraAlteracao);
        this.matricula = matricula;
        this.registro = registro;
        this.registroTce = registroTce;
    }
}
