/*
 * Holds one income statement as raw PDF bytes in a LOB column, keyed by entity, CPF and year.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** Income statement PDF of a CPF for a year, per paying entity (table DIRFWEB). */
@Entity
@Table(name = "DIRFWEB")
@Getter
@Setter
public class Dirfweb implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private DirfwebPK id;

    @Lob
    @Column(name = "PDF")
    private byte[] pdf;
}
