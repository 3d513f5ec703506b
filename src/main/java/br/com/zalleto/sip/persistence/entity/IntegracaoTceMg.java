/*
 * Maps one export record by ID, with a lazy link to the Usuario whose key is in the USUARIO
 * column; that link is the only mapping of the column.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A record of a TCE-MG export made (table INTEGRACAO_TCEMG). */
@Entity
@Table(name = "INTEGRACAO_TCEMG")
@Getter
@Setter
public class IntegracaoTceMg implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "USUARIO")
    private Usuario usuario;
}
