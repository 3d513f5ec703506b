/*
 * Maps a SIMA exam request, linked to PericiaSima only through the bare PERICIA_SIMA id, held as a
 * Long.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** The exam request of a SIMA form. */
@Entity
@Table(name = "PERICIA_SIMA_EXAME")
@Getter
@Setter
public class PericiaSimaExame implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    @Column(name = "PERICIA_SIMA")
    private Long periciaSimaId;
}
