/*
 * Maps a worker notification: its description and message, registration and expiry dates, an
 * active flag, and the filters that choose its readers. The filters list is the inverse side,
 * owned by the notificacao field of SipWebNotificaTrabalhadorFiltro, so filters are saved on their
 * own.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import javax.persistence.*;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A message shown to workers of an entity while active and not expired (table SIPWEB_NOTIFICA_TRAB). */
@Entity
@Table(name = "SIPWEB_NOTIFICA_TRAB")
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(of = "sipWebNotificaTrabalhadorPK")
public class SipWebNotificaTrabalhador implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * equals and hashCode use only this key, so two instances whose keys are both null compare
     * equal.
     */
    @EmbeddedId
    private SipWebNotificaTrabalhadorPK sipWebNotificaTrabalhadorPK;

    @Column(name = "DESCRICAO")
    private String descricao;

    @Column(name = "MENSAGEM", length = 2000)
    private String mensagem;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DATA_CADASTRO")
    private Date dataCadastro;

    @Temporal(TemporalType.DATE)
    @Column(name = "DATA_VENCIMENTO")
    private Date dataVencimento;

    @Column(name = "ATIVO", length = 1)
    private String ativo;

    @OneToMany(mappedBy = "notificacao")
    private List<SipWebNotificaTrabalhadorFiltro> filtros;

    /**
     * Builds a new key from empresa and id; dataCadastro, dataVencimento and ativo stay null until
     * they are set.
     */
    public SipWebNotificaTrabalhador(String empresa, Integer id, String descricao, String mensagem) {
        this.sipWebNotificaTrabalhadorPK = new SipWebNotificaTrabalhadorPK();
        this.sipWebNotificaTrabalhadorPK.setEmpresa(empresa);
        this.sipWebNotificaTrabalhadorPK.setId(id);
        this.descricao = descricao;
        this.mensagem = mensagem;
    }
}
