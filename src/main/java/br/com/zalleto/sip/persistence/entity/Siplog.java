/*
 * Maps one audit entry: the action, the key of the changed row, the date and time, the user, the
 * table and the logged text. TABELA is mapped twice, writable as tableId and read-only as the lazy
 * SiplogTable. SiplogTable.sqlNativeLogs reads these same rows through native SQL.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** An audit entry of the payroll system (table SIPLOG). */
@Entity
@Table(name = "SIPLOG")
@Getter
@Setter
public class Siplog implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "CODIGO")
    private Integer codigo;

    /** Ordinal of SiplogAction. */
    @Column(name = "ACAO")
    private Integer action;

    /** Key of the changed row, parts separated by ';'. */
    @Column(name = "CHAVE")
    private String chave;

    @Temporal(TemporalType.DATE)
    @Column(name = "DATA")
    private Date date;

    /**
     * Time of day as text of up to 8 characters, kept apart from the DATA column.
     */
    @Column(name = "HORA", length = 8)
    private String hour;

    @Column(name = "USUARIO")
    private Integer userId;

    /** Id of SIPLOG_TABLE, the table the entry was written for. */
    @Column(name = "TABELA")
    private Integer tableId;

    /** The logged values, "FIELD=value" lines. */
    @Lob
    @Column(name = "TEXTO")
    private String text;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "TABELA", insertable = false, updatable = false)
    private SiplogTable table;
}
