/*
 * Composite key of entity, year and month. Lombok equals and hashCode cover all three fields,
 * which JPA needs to tell keys apart.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Embeddable
@Getter
@Setter
@EqualsAndHashCode
public class AliquotaPrevidenciaMunicipalPK implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "EMPRESA", length = 3)
    private String entidade;

    @Column(name = "ANO", length = 4)
    private String ano;

    @Column(name = "MES", length = 2)
    private String mes;
}
