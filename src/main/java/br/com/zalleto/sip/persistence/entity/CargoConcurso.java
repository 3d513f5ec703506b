/*
 * Maps an offered cargo row by ID, with its concurso code as text of up to 30 characters; no
 * association is mapped.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A cargo offered in a concurso. */
@Entity
@Table(name = "CARGO_CONCURSO")
@Getter
@Setter
public class CargoConcurso implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    @Column(name = "CONCURSO", length = 30)
    private String concursoCodigo;
}
