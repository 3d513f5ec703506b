/*
 * Links one worker to one commission. This side owns the link, so the COMISSAO column follows the
 * comissao field.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A worker sitting on a commission (table COMISSAO_MEMBRO). */
@Entity
@Table(name = "COMISSAO_MEMBRO")
@Getter
@Setter
public class ComissaoMembro implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "COMISSAO")
    private Comissao comissao;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        // EMPRESA and REGISTRO together name the worker, and both are written from this relation,
        // so setting trabalhador sets them.
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA"),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO")})
    private Trabalhador trabalhador;
}
