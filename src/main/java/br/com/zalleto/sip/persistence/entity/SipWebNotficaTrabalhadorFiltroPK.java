/*
 * All four fields form the key, so a notification can have many filters of one kind, one per
 * value, but never the same value twice. equals and hashCode cover all four fields, and the
 * all-argument constructor takes empresa, tipo, idNotificacao and valor in that order.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** Key of a notification filter: entity, kind (FiltroNotifcaTrabalhador id), notification and matched value. */
@Embeddable
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
public class SipWebNotficaTrabalhadorFiltroPK implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "EMPRESA", length = 3)
    private String empresa;

    @Column(name = "TIPO")
    private Integer tipo;

    @Column(name = "ID_NOTIFICACAO")
    private Integer idNotificacao;

    @Column(name = "VALOR", length = 20)
    private String valor;
}
