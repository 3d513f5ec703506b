/*
 * Serializable pair of a closed reference's numeric code and its type text, built empty and set
 * field by field, or built all at once.
 */
package br.com.zalleto.sipweb.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A closed reference of a month and its type code. */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ReferenciaTipoVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer codigo;
    private String tipo;
}
