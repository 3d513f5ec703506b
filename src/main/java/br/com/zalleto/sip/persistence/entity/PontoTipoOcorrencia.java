/*
 * Maps an occurrence placed on a time-card day, linking the Ponto row, the occurrence type and a
 * one-character status.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import lombok.Getter;
import lombok.Setter;

/** An occurrence put on a time-card day (table PONTO_TIPO_OCORRENCIA); STATUS is a PontoWebStatus id. */
@Entity
@Table(name = "PONTO_TIPO_OCORRENCIA")
@Getter
@Setter
public class PontoTipoOcorrencia implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    /**
     * Owning side of Ponto.trabOcorrencias. Setting this field writes ID_PONTO, while adding to
     * the day's list writes nothing.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ID_PONTO")
    private Ponto ponto;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "TIPO_OCORRENCIA")
    private TipoOcorrencia tipoOcorrencia;

    @Column(name = "STATUS", length = 1)
    private String status;
}
