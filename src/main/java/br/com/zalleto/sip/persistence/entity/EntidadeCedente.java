/*
 * Maps ENTIDADE_CEDENTE: the lending body's identifier, name, órgão code and IBGE code, all kept
 * as plain strings.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** The body that lends a worker to the entity. */
@Entity
@Table(name = "ENTIDADE_CEDENTE")
@Getter
@Setter
public class EntidadeCedente implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The primary key holds up to ten characters; no other entity is joined from this one.
     */
    @Id
    @Column(name = "CODIGO", length = 10)
    private String codigo;

    @Column(name = "IDENTIFICADOR")
    private String identificador;

    @Column(name = "NOME")
    private String nome;

    @Column(name = "COD_ORGAO")
    private String codigoOrgao;

    @Column(name = "COD_IBGE")
    private String codigoIbge;
}
