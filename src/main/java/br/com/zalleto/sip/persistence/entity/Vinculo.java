package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import lombok.Getter;
import lombok.Setter;

/** Row of VINCULO (per entity). */
@Entity
@Table(name = "VINCULO")
@Getter
@Setter
public class Vinculo implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private VinculoPK vinculoPK;

    @Column(name = "NOME")
    private String nome;

    /** Social security of the bond: 1 general regime, 2 own regime. */
    @Column(name = "TABELA_PREVIDENCIARIA", length = 1)
    private String tabelaPrevidenciaria;
}
