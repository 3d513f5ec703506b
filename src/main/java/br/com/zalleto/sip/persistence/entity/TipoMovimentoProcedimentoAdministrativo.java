/*
 * Maps the lookup table of administrative-procedure movement kinds to a JPA entity with an integer
 * key and a name of up to 100 characters. No @GeneratedValue is declared, so the code must be set
 * before the row is persisted.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** Kind of movement of an administrative procedure (table TIPO_MOV_PROC_ADM). */
@Entity
@Table(name = "TIPO_MOV_PROC_ADM")
@Getter
@Setter
public class TipoMovimentoProcedimentoAdministrativo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Drawn from GEN_TIPO_MOV_PROC_ADM. */
    @Id
    @Column(name = "CODIGO")
    private Integer codigo;

    @Column(name = "NOME", length = 100)
    private String nome;
}
