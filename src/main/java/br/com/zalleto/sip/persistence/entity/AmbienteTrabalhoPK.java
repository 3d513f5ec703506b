package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/** Key of a work environment: entity and code. */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AmbienteTrabalhoPK implements Serializable {

    private static final long serialVersionUID = 1L;

    private String entidade;
    private String codigo;
}
