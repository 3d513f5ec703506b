/*
 * Composite key of a worker made of entity code and registration, used as Trabalhador's embedded
 * id. Equals and hashCode over both fields make two keys equal only when both codes match.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.AllArgsConstructor;

/** Key of a worker: entity code (EMPRESA) and registration (REGISTRO). */
@Embeddable
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
public class TrabalhadorPK implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "EMPRESA", length = 3)
    private String entidade;

    @Column(name = "REGISTRO", length = 10)
    private String registro;
}
