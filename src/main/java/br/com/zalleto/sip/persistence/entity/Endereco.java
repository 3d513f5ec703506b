/*
 * Maps street, number, complement, district, city, state and CEP onto the owner's columns and
 * prints them as one line.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import lombok.Getter;
import lombok.Setter;

/** Postal address, embedded in the worker's and the entity's rows. */
@Embeddable
@Getter
@Setter
public class Endereco implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "ENDERECO")
    private String logradouro;

    @Column(name = "NUMERO")
    private String numero;

    @Column(name = "COMPLEMENTO")
    private String complemento;

    @Column(name = "BAIRRO")
    private String bairro;

    @Column(name = "CIDADE")
    private String cidade;

    @Enumerated(EnumType.STRING)
    @Column(name = "UF", length = 2)
    private UF uf;

    @Column(name = "CEP")
    private String cep;

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        // A null street prints as empty and a null number as S/N, so street "Rua A" with no number
        // gives "Rua A, S/N".
        s.append(logradouro == null ? "" : logradouro).append(", ").append(numero == null ? "S/N" : numero);
        // The whole complement part is left out when it is null.
        if (complemento != null) {
            s.append(" - ").append(complemento);
        }
        // District and city always print, empty when null, and the CEP never appears in the
        // result.
        s.append(" - ").append(bairro == null ? "" : bairro).append(" - ").append(cidade == null ? "" : cidade);
        if (uf != null) {
            s.append("/").append(uf.name());
        }
        return s.toString();
    }
}
