/*
 * Maps one stored fingerprint and the worker it belongs to.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A fingerprint template enrolled for a worker (table PESSOA_BIOMETRIA). */
@Entity
@Table(name = "PESSOA_BIOMETRIA")
@Getter
@Setter
public class PessoaBiometria implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    @Lob
    @Column(name = "DIGITAL")
    private String digital;

    /**
     * A writable composite join; this relation alone writes EMPRESA and REGISTRO.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA"),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO")})
    private Trabalhador trabalhador;
}
