/*
 * JPA entity describing one field of a registration-change form, with its column name, label and a
 * display flag. The id is assigned by the caller.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A field of a registration-change form: shown or not, with its label. */
@Entity
@Table(name = "ALTERACAO_CADASTRAL_CONFIG")
@Getter
@Setter
public class AlteracaoCadastralConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    /** Id of DadoAlteravelFormulario. */
    @Column(name = "FORM")
    private Integer form;

    /** Column name of the field. */
    @Column(name = "CAMPO", length = 60)
    private String campo;

    @Column(name = "LABEL")
    private String label;

    /**
     * SimNaoConverter maps the Boolean to and from the one-character EXIBIR column.
     */
    @Convert(converter = SimNaoConverter.class)
    @Column(name = "EXIBIR", length = 1)
    private Boolean exibir;
}
