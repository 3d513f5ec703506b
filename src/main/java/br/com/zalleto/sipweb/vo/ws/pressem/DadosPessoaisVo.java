/*
 * Holds a person's personal data for a response, turning two coded inputs into display text in the
 * constructor: the Sexo value becomes its label and the marital-status character becomes the
 * matching EstadoCivil name. The other fields are copied as given, and each coded field is null
 * when its input is absent.
 */
package br.com.zalleto.sipweb.vo.ws.pressem;

import br.com.zalleto.sip.persistence.entity.EstadoCivil;
import br.com.zalleto.sip.persistence.entity.Sexo;

import java.util.Date;

public class DadosPessoaisVo {

    private final String nome;
    private final Date dataNascimento;
    private final String sexo;
    private final String telefone;
    private final String email;
    private final String estadoCivil;
    private final String telefoneComercial;
    private final String celular;
    private final String nomePai;
    private final String nomeMae;

    public DadosPessoaisVo(String nome, Date dataNascimento, Sexo sexo, String telefone, String email, Character estadoCivil, String telefoneComercial,
            String celular, String nomePai, String nomeMae) {
        this.nome = nome;
        this.dataNascimento = dataNascimento;
        // A null sexo gives a null label instead of a lookup.
        if (sexo != null) {
            this.sexo = sexo.getLabel();
        } else {
            this.sexo = null;
        }
        this.telefone = telefone;
        this.email = email;
        // A blank character is treated like null, so ' ' yields no marital status. Any other
        // character goes to EstadoCivil.of, and that result is dereferenced directly, so the
        // character needs a matching entry.
        if (estadoCivil != null && estadoCivil != ' ') {
            this.estadoCivil = EstadoCivil.of(estadoCivil).getNome();
        } else {
            this.estadoCivil = null;
        }
        this.telefoneComercial = telefoneComercial;
        this.celular = celular;
        this.nomePai = nomePai;
        this.nomeMae = nomeMae;
    }

    public String getNome() {
        return nome;
    }

    public Date getDataNascimento() {
        return dataNascimento;
    }

    public String getSexo() {
        return sexo;
    }

    public String getTelefone() {
        return telefone;
    }

    public String getEmail() {
        return email;
    }

    public String getEstadoCivil() {
        return estadoCivil;
    }

    public String getTelefoneComercial() {
        return telefoneComercial;
    }

    public String getCelular() {
        return celular;
    }

    public String getNomePai() {
        return nomePai;
    }

    public String getNomeMae() {
        return nomeMae;
    }
}
