/*
 * Maps an eSocial classification by integer ID with its description; it is a plain lookup with no
 * links.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** eSocial nature of a pay item (table CLASSIFICACAO_ESOCIAL). */
@Entity
@Table(name = "CLASSIFICACAO_ESOCIAL")
@Getter
@Setter
public class ClassificacaoESocial implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    @Column(name = "DESCRICAO")
    private String descricao;
}
