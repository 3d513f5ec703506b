package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A SEFIP movement code (table CODMOVSEFIP). */
@Entity
@Table(name = "CODMOVSEFIP")
@Getter
@Setter
public class CodigoMovimentoSefip implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "CODIGO", length = 3)
    private String codigo;

    @Column(name = "NOME")
    private String nome;
}
