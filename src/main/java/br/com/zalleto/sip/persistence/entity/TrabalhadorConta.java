/*
 * Maps one bank account of a worker under a composite key of entity, registration and item, with
 * bank, branch and account held as strings of up to 10, 10 and 20 characters.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A worker's bank account. */
@Entity
@Table(name = "TRABALHADOR_CONTA")
@Getter
@Setter
public class TrabalhadorConta implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Created eagerly, so callers can fill the key through getTrabalhadorContaPK() right after
     * construction without a null check.
     */
    @EmbeddedId
    private TrabalhadorContaPK trabalhadorContaPK = new TrabalhadorContaPK();

    @Column(name = "BANCO", length = 10)
    private String banco;

    @Column(name = "AGENCIA", length = 10)
    private String agencia;

    @Column(name = "CONTA", length = 20)
    private String conta;
}
