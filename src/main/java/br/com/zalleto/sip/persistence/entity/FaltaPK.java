/*
 * Id class for Falta. Its field names and types must match Falta's four @Id fields, and Lombok's
 * equals and hashCode over all four let JPA compare keys by value.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** Key of an absence: entity, registration, event and day. */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
public class FaltaPK implements Serializable {

    private static final long serialVersionUID = 1L;

    private String entidadeCodigo;
    private String registro;
    private String eventoCodigo;
    private Date data;
}
