/*
 * Maps a TCM-GO pay-item type to a JPA entity with its numeric code and its nature.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** TCM-GO pay item type (99 = other, described by the item's name). */
@Entity
@Table(name = "TIPO_EVENTO_TCMGO")
@Getter
@Setter
public class TipoEventoTcmgo implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    @Column(name = "COD_TCMGO")
    private Integer codigoTcmgo;

    /**
     * Stored by constant name: renaming a NaturezaTipoEventoTcmgo constant breaks existing rows.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "NATUREZA", length = 20)
    private NaturezaTipoEventoTcmgo natureza;
}
