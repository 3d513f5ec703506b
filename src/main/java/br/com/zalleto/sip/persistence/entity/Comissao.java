/*
 * Maps a commission row to its name, its responsible worker and its members. The member list is
 * the inverse side, owned by ComissaoMembro.comissao, so adding to it alone writes nothing.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.List;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A commission that conducts administrative procedures (table COMISSAO). */
@Entity
@Table(name = "COMISSAO")
@Getter
@Setter
public class Comissao implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "CODIGO")
    private Integer codigo;

    @Column(name = "NOME", length = 100)
    private String nome;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        // The responsible worker is found by EMPRESA together with REGISTRO_RESPONSAVEL, and both
        // columns are written from this relation.
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA"),
        @JoinColumn(name = "REGISTRO_RESPONSAVEL", referencedColumnName = "REGISTRO")})
    private Trabalhador responsavel;

    @OneToMany(mappedBy = "comissao")
    private List<ComissaoMembro> membros;
}
