/*
 * Maps a named nature of administrative procedure belonging to one entity, whose code is held as a
 * bare string with no mapped link.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** Nature of an administrative procedure of an entity (table NATUREZA_PROC_ADM). */
@Entity
@Table(name = "NATUREZA_PROC_ADM")
@Getter
@Setter
public class NaturezaProcedimentoAdministrativo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 0 until saved; then drawn from GEN_NATUREZA_PROC_ADM. */
    @Id
    @Column(name = "CODIGO")
    private int codigo;

    @Column(name = "EMPRESA", length = 3)
    private String entidadeId;

    @Column(name = "NOME", length = 100)
    private String nome;
}
