/*
 * Maps a budget unit keyed by its code alone, with its year, expense department, funding source
 * and the worker in charge. The worker in charge is held in two columns, entity and registration,
 * which together match a Trabalhador key.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** Budget unit / expense department (table UNIDADE, one row per year). */
@Entity
@Table(name = "UNIDADE")
@Getter
@Setter
public class Unidade implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "CODIGO")
    private String codigo;

    @Column(name = "NOMEUNIDADE")
    private String nome;

    @Column(name = "ANO")
    private Integer ano;

    @Column(name = "DEPARTAMENTO_DESPESA")
    private String departamentoDespesa;

    /** Code of the entity in charge of the unit. */
    @Column(name = "RESPONSAVEL_ENTIDADE", length = 3)
    private String responsavelEntidade;

    /** The worker in charge, who receives the requests of its workers. */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        // The association is read-only: responsavelEntidade writes the entity half of the join,
        // and the association shows a change only after reload.
        @JoinColumn(name = "RESPONSAVEL_ENTIDADE", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "RESPONSAVEL_REGISTRO", referencedColumnName = "REGISTRO", insertable = false, updatable = false)})
    private Trabalhador responsavel;

    @Column(name = "FONTE_RECURSO")
    private String fonteRecurso;
}
