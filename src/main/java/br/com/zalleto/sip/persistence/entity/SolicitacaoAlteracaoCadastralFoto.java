/*
 * Maps a photo row of a registration-change request to a JPA entity. The owning request links it.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A photo presented with a registration-change request. */
@Entity
@Table(name = "SOLICITACAO_ALT_CAD_FOTO")
@Getter
@Setter
public class SolicitacaoAlteracaoCadastralFoto implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    /**
     * Read-only link: SOLICITACAO is written by the parent's fotosApresentadas list, not through
     * this field.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "SOLICITACAO", insertable = false, updatable = false)
    private SolicitacaoAlteracaoCadastral solicitacao;
}
