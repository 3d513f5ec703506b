/*
 * Maps an agreement by its composite key of entity and code, with its bank read lazily through
 * BANCO.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** Consignment agreement of an entity with a bank (table CONVENIOS). */
@Entity
@Table(name = "CONVENIOS")
@Getter
@Setter
public class Convenio implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private ConvenioPK convenioPK;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "BANCO")
    private Banco banco;

    /**
     * SimNaoConverter turns the one-character DISPONIVEL_SIPWEB column into this Boolean and back.
     */
    @Convert(converter = SimNaoConverter.class)
    @Column(name = "DISPONIVEL_SIPWEB", length = 1)
    private Boolean disponivelSipweb;
}
