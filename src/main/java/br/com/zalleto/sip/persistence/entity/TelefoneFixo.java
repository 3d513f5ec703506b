package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** Landline phone, as typed in (TELEFONE). */
@Embeddable
@Getter
@Setter
@NoArgsConstructor
public class TelefoneFixo implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "TELEFONE")
    private String numeroOriginal;
}
