/*
 * Immutable, serializable dependant of a worker whose sex and kinship are kept as display text.
 */
package br.com.zalleto.sipweb.vo.ws;

import br.com.zalleto.sip.persistence.entity.Parentesco;
import br.com.zalleto.sip.persistence.entity.Sexo;
import java.io.Serializable;
import java.util.Date;
import lombok.Getter;

/** A dependant of a worker, short form; sex and kinship as their descriptions. */
@Getter
public class DependenteWsVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String nome;
    private final String cpf;
    private final Date dataNascimento;
    private final String sexo;
    private final String parentesco;

    public DependenteWsVo(String nome, String cpf, Date dataNascimento, Sexo sexo, String parentesco) {
        this.nome = nome;
        this.cpf = cpf;
        this.dataNascimento = dataNascimento;
        // A null sex stays null; otherwise its label is kept.
        this.sexo = sexo == null ? null : sexo.getLabel();
        // The kinship code is replaced by the description of the matching Parentesco; null stays
        // null.
        this.parentesco = parentesco == null ? null : Parentesco.of(parentesco).getDescricao();
    }
}
