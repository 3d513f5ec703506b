/*
 * Maps a stored report layout to its form name, keeping the whole layout file as bytes in one
 * large-object column.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A custom report layout (.jrxml) stored for a form (table LAYOUT_RELATORIO; codigo 0 is numbered by a trigger). */
@Entity
@Table(name = "LAYOUT_RELATORIO")
@Getter
@Setter
public class LayoutRelatorio implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "CODIGO")
    private Integer codigo;

    @Column(name = "FORM", length = 60)
    private String form;

    /**
     * The layout is loaded and saved as a single array.
     */
    @Lob
    @Column(name = "LAYOUT")
    private byte[] layout;
}
