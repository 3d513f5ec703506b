/*
 * Maps one accounting row, keyed by ID, to its TCM-GO code. The code is text, and nothing in this
 * class links it to a pay item.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** TCM-GO accounting code of a pay item. */
@Entity
@Table(name = "CONTABILIZACAO_EVENTO_TCMGO")
@Getter
@Setter
public class ContabilizacaoEventoTcmgo implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    @Column(name = "COD_TCMGO")
    private String codigoTcmgo;
}
