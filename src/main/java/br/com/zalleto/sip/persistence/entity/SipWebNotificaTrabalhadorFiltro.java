/*
 * Maps one filter row. Its key holds the entity, kind, notification id and value, and the
 * notification itself is a read-only lazy join on EMPRESA and ID_NOTIFICACAO. The link to the
 * notification is therefore written only through the key.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** Whom a worker notification is shown to (table SIPWEB_NOTIFICA_TRAB_FILTRO). */
@Entity
@Table(name = "SIPWEB_NOTIFICA_TRAB_FILTRO")
@Getter
@Setter
public class SipWebNotificaTrabalhadorFiltro implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private SipWebNotficaTrabalhadorFiltroPK sipWebNotificaTrabalhadorFiltroPK;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "ID_NOTIFICACAO", referencedColumnName = "ID", insertable = false, updatable = false)})
    private SipWebNotificaTrabalhador notificacao;

    /** Not stored yet. */
    @Transient
    private boolean novo;
}
