/*
 * Embeds a phone number column into its owning record.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Embeddable;

/** Embedded part of a record walked by the registration-change forms. */
@Embeddable
public class TelefoneFixo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * There are no accessors, and JPA reads and writes the field directly.
     */
    @javax.persistence.Column(name = "TELEFONE")
    private String numeroOriginal;
}
