package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** The document of a leave's start. */
@Embeddable
@Getter
@Setter
@NoArgsConstructor
public class MovimentoSefipDocumentoSaida implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "DOC_SAIDA_NUMERO")
    private String numeroDocumento;
}
