/*
 * Maps a notice to its number and its owning concurso. This side owns the CONCURSO column, so
 * setting concurso here is what places the notice in Concurso.editais.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A notice (edital) of a concurso. */
@Entity
@Table(name = "EDITAL")
@Getter
@Setter
public class Edital implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    @Column(name = "NUMERO_EDITAL")
    private String numeroEdital;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "CONCURSO")
    private Concurso concurso;
}
