/*
 * Holds one web-service address per row together with an integer type; TIPO is not the key, so a
 * lookup by type can find more than one row.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import lombok.Getter;
import lombok.Setter;

/** Address of an SCPI web service, by type (TipoWsScpi id). */
@Entity
@Table(name = "SCPI_WS_CONFIG")
@Getter
@Setter
public class ScpiWsConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    @Column(name = "TIPO")
    private Integer tipo;

    @Column(name = "ENDERECO")
    private String endereco;
}
