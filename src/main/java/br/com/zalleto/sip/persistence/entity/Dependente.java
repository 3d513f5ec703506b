package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A worker's dependant. */
@Entity
@Table(name = "DEPENDENTES")
@Getter
@Setter
public class Dependente implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private DependentePK dependentesPK = new DependentePK();

    @Column(name = "NOME")
    private String nome;

    @Temporal(TemporalType.DATE)
    @Column(name = "DTNASCIMENTO")
    private Date dataNascimento;

    @Column(name = "PARENTESCO", length = 2)
    private String parentesco;
}
