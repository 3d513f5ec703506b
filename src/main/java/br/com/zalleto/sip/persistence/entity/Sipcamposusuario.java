/*
 * Maps a user-defined field: its table, column name, user label, type and size. Its combo options
 * are loaded eagerly through the campo field of Sipcamposusuarioitens.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A user-defined field of a payroll table: NOMESISTEMA is its column. */
@Entity
@Table(name = "SIPCAMPOSUSUARIO")
@Getter
@Setter
public class Sipcamposusuario implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    @Column(name = "TABELA", length = 60)
    private String tabela;

    @Column(name = "NOMESISTEMA", length = 31)
    private String nomesistema;

    @Column(name = "NOMEUSUARIO")
    private String nomeusuario;

    /**
     * Stored by ordinal, so reordering TipoCampoUsuario or inserting constants into it changes the
     * meaning of stored rows.
     */
    @Enumerated(EnumType.ORDINAL)
    @Column(name = "TIPO")
    private TipoCampoUsuario tipo;

    @Column(name = "TAMANHO")
    private Integer tamanho;

    @OneToMany(mappedBy = "campo", fetch = FetchType.EAGER)
    private List<Sipcamposusuarioitens> sipcamposusuarioitensList;
}
