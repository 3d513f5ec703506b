/*
 * Maps TIPO_OCORRENCIA to a JPA entity with an integer key and a name; the key is assigned, not
 * generated.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import lombok.Getter;
import lombok.Setter;

/** A kind of occurrence on a time-card day (table TIPO_OCORRENCIA). */
@Entity
@Table(name = "TIPO_OCORRENCIA")
@Getter
@Setter
public class TipoOcorrencia implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The field is called id but reads column CODIGO, and JPQL queries must use the attribute name
     * id.
     */
    @Id
    @Column(name = "CODIGO")
    private Integer id;

    @Column(name = "NOME")
    private String nome;
}
