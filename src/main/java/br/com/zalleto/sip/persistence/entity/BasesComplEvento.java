/*
 * Maps a row that only links a main event to one complementary event within an entity; the whole
 * row is its key.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** Events that compose the base of a main event (table BASES_COMPL_EVENTO). */
@Entity
@Table(name = "BASES_COMPL_EVENTO")
@Getter
@Setter
public class BasesComplEvento implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private BasesComplEventoPK pk;
}
