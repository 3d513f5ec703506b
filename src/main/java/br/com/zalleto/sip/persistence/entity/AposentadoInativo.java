/*
 * JPA entity keyed by a worker's TrabalhadorPK, so each worker has at most one row, holding a
 * cause code.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A worker's retirement (table APOSENTADOS). */
@Entity
@Table(name = "APOSENTADOS")
@Getter
@Setter
public class AposentadoInativo implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TrabalhadorPK trabalhadorPK;

    @Column(name = "CAUSA", length = 2)
    private String causaCodigo;
}
