/*
 * Groups CPF, PIS and the worker's document embeddables, all stored in TRABALHADOR's columns, and
 * formats the CPF for display.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Embedded;
import lombok.Getter;
import lombok.Setter;

/** Personal documents of a worker, kept in TRABALHADOR. */
@Embeddable
@Getter
@Setter
public class DocumentosPessoais implements Serializable {

    private static final long serialVersionUID = 1L;

    /** CPF, digits only. */
    @Column(name = "CPF", length = 11)
    private String cpf;

    /**
     * PIS as text of up to 11 characters.
     */
    @Column(name = "PIS", length = 11)
    private String pis;

    @Embedded
    private Rg rg;

    /** CPF as 000.000.000-00 (as stored when not 11 digits). */
    public String getFormattedCPF() {
        // Only exactly eleven digits are formatted; null, punctuated or short values come back
        // unchanged.
        if (cpf == null || !cpf.matches("\\d{11}")) {
            return cpf;
        }
        // Splits the digits 3-3-3-2, so "12345678901" becomes "123.456.789-01".
        return cpf.substring(0, 3) + "." + cpf.substring(3, 6) + "." + cpf.substring(6, 9) + "-" + cpf.substring(9);
    }

    @Embedded
    private DocumentoProfissional documentoProfissional;

    @Embedded
    private TituloEleitoral tituloEleitoral;

    @Embedded
    private Habilitacao habilitacao;

    @Embedded
    private Ctps ctps;
}
