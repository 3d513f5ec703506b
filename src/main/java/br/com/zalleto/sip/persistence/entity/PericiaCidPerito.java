/*
 * Joins a response to each CID the expert gave, with both ids forming the key through the nested
 * PK id class.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A CID the expert gave in a response. */
@Entity
@Table(name = "PERICIA_CID_PERITO")
@IdClass(PericiaCidPerito.PK.class)
@Getter
@Setter
public class PericiaCidPerito implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "PERICIA_RESPOSTA")
    private Integer periciarespostaCodigo;

    @Id
    @Column(name = "CID")
    private String cidCodigo;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "PERICIA_RESPOSTA", insertable = false, updatable = false)
    private PericiaResposta periciaResposta;

    @ManyToOne
    @JoinColumn(name = "CID", insertable = false, updatable = false)
    private Cid cid;

    @lombok.Data
    public static class PK implements Serializable {
        private static final long serialVersionUID = 1L;
        private Integer periciarespostaCodigo;
        private String cidCodigo;
    }
}
