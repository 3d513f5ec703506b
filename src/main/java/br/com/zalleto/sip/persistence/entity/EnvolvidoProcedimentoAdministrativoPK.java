/*
 * The composite key of an involved worker: entity code, registration and procedure id. Lombok
 * @Data generates equals and hashCode over all three fields, so the persistence context treats two
 * keys with equal values as the same row.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Embeddable
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EnvolvidoProcedimentoAdministrativoPK implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "EMPRESA", length = 3)
    private String empresa;

    @Column(name = "REGISTRO", length = 10)
    private String registro;

    @Column(name = "ID_PROC_ADM")
    private int idProcAdm;
}
