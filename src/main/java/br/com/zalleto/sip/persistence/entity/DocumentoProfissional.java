package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** Professional council registration (CRC, OAB, ...): number and state. */
@Embeddable
@Getter
@Setter
@NoArgsConstructor
public class DocumentoProfissional implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "DOC_PROFISSIONAL_TIPO")
    private String tipo;

    @Column(name = "DOC_PROFISSIONAL_NUMERO")
    private String numero;

    @Column(name = "DOC_PROFISSIONAL_UF", length = 2)
    private String uf;
}
