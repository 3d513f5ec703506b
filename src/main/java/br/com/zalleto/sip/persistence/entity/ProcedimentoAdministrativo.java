/*
 * Maps PROC_ADM with its nature, legal type and commission, an embedded opinion, and the opinion
 * documents and movements that point back to it through ID_PROC_ADM. Each foreign key is mapped
 * twice: once as a writable scalar field and once as a read-only lazy association on the same
 * column. Saving therefore writes the scalar, and the association reflects the new value only
 * after a reload.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** An administrative procedure conducted by a commission (table PROC_ADM). */
@Entity
@Table(name = "PROC_ADM")
@Getter
@Setter
public class ProcedimentoAdministrativo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 0 until saved; then drawn from GEN_PROC_ADM. */
    @Id
    @Column(name = "ID")
    private int id;

    @Column(name = "NUMERO_DOCUMENTO", length = 30)
    private String numeroDocumento;

    @Temporal(TemporalType.DATE)
    @Column(name = "DATA_DOCUMENTO")
    private Date dataDocumento;

    /**
     * A primitive int, so a write always sends a number, which is zero when the field was never
     * set.
     */
    @Column(name = "NATUREZA")
    private int naturezaId;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "NATUREZA", insertable = false, updatable = false)
    private NaturezaProcedimentoAdministrativo natureza;

    @Column(name = "TIPO_LEGAL")
    private int tipoLegalId;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "TIPO_LEGAL", insertable = false, updatable = false)
    private TipoLegal tipoLegal;

    @Column(name = "COMISSAO")
    private Integer comissaoCodigo;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "COMISSAO", insertable = false, updatable = false)
    private Comissao comissao;

    @Embedded
    private ProcedimentoAdministrativoParecer parecer;

    /**
     * This mapping is neither insertable nor updatable, so adding to the list does not set
     * ID_PROC_ADM on the documents; each child row must carry that value itself. The movements
     * list below follows the same rule.
     */
    @OneToMany
    @JoinColumn(name = "ID_PROC_ADM", insertable = false, updatable = false)
    private List<DocumentoParecerProcedimentoAdiministrativo> documentosParecer;

    @OneToMany
    @JoinColumn(name = "ID_PROC_ADM", insertable = false, updatable = false)
    private List<MovimentoProcedimentoAdministrativo> movimentos;
}
