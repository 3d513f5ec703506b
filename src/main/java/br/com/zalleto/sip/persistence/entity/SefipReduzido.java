package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A leave code of an entity, with its TCM-GO code. */
@Entity
@Table(name = "SEFIP_REDUZIDO")
@Getter
@Setter
public class SefipReduzido implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private SefipReduzidoPK sefipReduzidoPK;

    @Column(name = "NOME")
    private String nome;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "SITUACAO_TCMGO")
    private SituacaoAfastamentoTcmgo situacaoTcmgo;
}
