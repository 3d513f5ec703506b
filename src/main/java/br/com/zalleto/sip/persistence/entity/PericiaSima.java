/*
 * Records that a SIMA form was applied in a response. It holds both as bare ids with no relations,
 * so reaching them takes explicit queries.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A SIMA form applied in a response. */
@Entity
@Table(name = "PERICIA_SIMA")
@Getter
@Setter
public class PericiaSima implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    @Column(name = "PERICIA_FORM")
    private Integer periciaFormId;

    @Column(name = "PERICIA_RESPOSTA")
    private Integer periciaRespostaId;
}
