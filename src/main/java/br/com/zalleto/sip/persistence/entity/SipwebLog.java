/*
 * Maps SIPWEB_LOG by an Integer key, CODIGO; it declares no other fields, so JPA reads and writes
 * only that column.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import lombok.Getter;
import lombok.Setter;

/**
 * An audit log entry of the portal; insert-only.
 */
@Entity
@Table(name = "SIPWEB_LOG")
@Getter
@Setter
public class SipwebLog implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "CODIGO")
    private Integer codigo;
}
