package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** Personal data of a worker, kept in TRABALHADOR. */
@Embeddable
@Getter
@Setter
public class DadosPessoais implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "EMAIL")
    private String email;

    @Embedded
    private TelefoneCelular celular;

    @Embedded
    private Endereco endereco;

    @Embedded
    private CaracteristicasFisicas caracteristicasFisicas;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "INSTRUCAO")
    private Instrucao instrucao;

    @Column(name = "ESTADO_CIVIL", length = 1)
    private Character estadoCivil;

    @Column(name = "USUARIO_WEB")
    private String usuarioWeb;

    @Column(name = "SENHA_WEB")
    private String senhaweb;

    /** Work phone, as typed in. */
    @Embedded
    @AttributeOverride(name = "numeroOriginal", column = @Column(name = "TELEFONE_COMERCIAL"))
    private TelefoneCelular telefoneComercial;

    @Embedded
    private TelefoneFixo telefone;

    @Embedded
    private RegistroObito registroObito;
}
