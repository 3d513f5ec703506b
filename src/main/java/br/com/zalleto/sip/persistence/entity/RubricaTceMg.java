/*
 * Maps RUBRICA_TCEMG as a code table: a four-character text key and its description, with no
 * associations to other entities, read by its string code.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A nature of pay item of the eSocial table, as TCE-MG asks it (table RUBRICA_TCEMG). */
@Entity
@Table(name = "RUBRICA_TCEMG")
@Getter
@Setter
public class RubricaTceMg implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "CODIGO", length = 4)
    private String codigo;

    @Column(name = "DESCRICAO")
    private String descricao;
}
