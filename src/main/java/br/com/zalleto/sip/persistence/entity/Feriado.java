/*
 * Maps a holiday by day and month with no year, so one row stands for that date in every year. dia
 * and mes are plain integers with no range check here.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A holiday, every year on its day and month (table FERIADOS). */
@Entity
@Table(name = "FERIADOS")
@Getter
@Setter
public class Feriado implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    @Column(name = "DIA")
    private Integer dia;

    @Column(name = "MES")
    private Integer mes;

    @Column(name = "DESCRICAO")
    private String descricao;
}
