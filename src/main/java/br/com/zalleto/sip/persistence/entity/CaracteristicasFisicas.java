package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import lombok.Getter;
import lombok.Setter;

/** Physical characteristics of a worker. */
@Embeddable
@Getter
@Setter
public class CaracteristicasFisicas implements Serializable {

    private static final long serialVersionUID = 1L;

    @Enumerated(EnumType.STRING)
    @Column(name = "SEXO", length = 1)
    private Sexo sexo;

    @Enumerated(EnumType.ORDINAL)
    @Column(name = "DEFICIENCIA_RAIS")
    private DeficienciaRais deficienciaRais;
}
