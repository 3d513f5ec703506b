/*
 * Identifies a BasesComplEvento row by entity code, main event code and complementary event code.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** Key of a complementary event of a main (ceiling) event. */
@Embeddable
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode
public class BasesComplEventoPK implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Equality and hash cover all three codes, which the persistence context relies on to tell
     * keys apart.
     */
    @Column(name = "EMPRESA", length = 3)
    private String entidade;

    @Column(name = "EVENTO_PRINCIPAL", length = 10)
    private String eventoPrincipal;

    @Column(name = "EVENTO_COMPL", length = 10)
    private String eventoCompl;
}
