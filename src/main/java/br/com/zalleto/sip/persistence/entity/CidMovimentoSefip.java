/*
 * Attaches one disease code, with its kind, to a leave movement.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A CID (disease code) given for a leave (table CID_MOVTOSEFIP). */
@Entity
@Table(name = "CID_MOVTOSEFIP")
@Getter
@Setter
public class CidMovimentoSefip implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Drawn from GEN_CID_MOVTOSEFIP. */
    @Id
    @Column(name = "ID")
    private Integer id;

    /**
     * The only field that writes ITEM_MOVTOSEFIP.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ITEM_MOVTOSEFIP")
    private MovimentoSefip movimentoSefip;

    /** The same column as movimentoSefip, read-only, for JPQL by id. */
    @Column(name = "ITEM_MOVTOSEFIP", insertable = false, updatable = false)
    private Integer itemMovimentoSefip;

    /**
     * No fetch type is given, so the Cid loads eagerly with each row, as JPA defaults for
     * many-to-one.
     */
    @ManyToOne
    @JoinColumn(name = "CID")
    private Cid cid;

    /**
     * Stored by constant name.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "TIPO_CID", length = 10)
    private br.com.zalleto.sip.persistence.enums.TipoCidEnum tipoCid;
}
