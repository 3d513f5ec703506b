/*
 * Maps a TCM-GO code row, with its numeric code and its type, to a JPA entity.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A TCM-GO leave or dismissal code. */
@Entity
@Table(name = "SITUACAO_AFASTAMENTO_TCMGO")
@Getter
@Setter
public class SituacaoAfastamentoTcmgo implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    @Column(name = "COD_TCMGO")
    private Integer codigoTcmgo;

    /**
     * Stored by constant name: renaming a constant breaks existing rows, while reordering does
     * not.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "TIPO", length = 20)
    private TipoSituacaoAfastamentoTcmgo tipo;
}
