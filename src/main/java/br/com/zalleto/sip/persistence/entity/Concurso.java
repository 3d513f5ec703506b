/*
 * Maps a concurso by its text code of up to 30 characters. The editais list is read from
 * Edital.concurso, which owns the link, so a notice is added by setting that field.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.List;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A public selection (concurso) and its notices. */
@Entity
@Table(name = "CONCURSO")
@Getter
@Setter
public class Concurso implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "CODIGO", length = 30)
    private String codigo;

    @Column(name = "NUMERO_CONCURSO")
    private String numeroConcurso;

    @OneToMany(mappedBy = "concurso")
    private List<Edital> editais;
}
