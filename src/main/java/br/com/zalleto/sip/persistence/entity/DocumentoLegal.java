/*
 * Groups the number, date and kind of a legal act for embedding. TIPO_LEGAL is read both as a code
 * and as a TipoLegal row, and neither mapping writes it.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import lombok.Getter;
import lombok.Setter;

/** Number and date of a legal act (law, decree); the owner renames the columns. */
@Embeddable
@Getter
@Setter
public class DocumentoLegal implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "NUMERO_DOCUMENTO")
    private String numeroDocumento;

    /**
     * Day precision only; the time is dropped.
     */
    @Temporal(TemporalType.DATE)
    @Column(name = "DATA_DOCUMENTO")
    private Date data;

    /** Kind of the act (TIPO_LEGAL), read-only: the payroll system keeps it. */
    @Column(name = "TIPO_LEGAL", insertable = false, updatable = false)
    private Integer tipoLegalCodigo;

    /**
     * Uses the same column as tipoLegalCodigo and is also read-only. It is lazy, so the TipoLegal
     * row loads on first access.
     */
    @javax.persistence.ManyToOne(fetch = javax.persistence.FetchType.LAZY)
    @javax.persistence.JoinColumn(name = "TIPO_LEGAL", insertable = false, updatable = false)
    private TipoLegal tipolegalCriacao;
}
