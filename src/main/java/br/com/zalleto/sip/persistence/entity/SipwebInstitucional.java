/*
 * Maps SIPWEB_INSTITUCIONAL by a primitive int id, which can never be null, so an unsaved item
 * holds 0.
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
 * An institutional item of the portal. An id of 0 marks a new item.
 */
@Entity
@Table(name = "SIPWEB_INSTITUCIONAL")
@Getter
@Setter
public class SipwebInstitucional implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private int id;
}
