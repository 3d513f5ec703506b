/*
 * Keeps the CNAE code as a plain string embedded in Entidade. No CNAE entity is joined, so the
 * code is not checked here.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import lombok.Getter;
import lombok.Setter;

/** RAIS data of an entity, kept in EMPRESA. */
@Embeddable
@Getter
@Setter
public class EntidadeRais implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "CNAE")
    private String cnaeCodigo;
}
