/*
 * Groups the type, number and state of a professional document, stored in the owner's columns. The
 * state is kept as a plain two-character string, not as UF.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Embeddable;

/** Embedded part of a record walked by the registration-change forms. */
@Embeddable
public class DocumentoProfissional implements Serializable {

    private static final long serialVersionUID = 1L;

    @javax.persistence.Column(name = "DOC_PROFISSIONAL_TIPO")
    private String tipo;

    @javax.persistence.Column(name = "DOC_PROFISSIONAL_NUMERO")
    private String numero;

    @javax.persistence.Column(name = "DOCUMENTO_UF", length = 2)
    private String uf;
}
