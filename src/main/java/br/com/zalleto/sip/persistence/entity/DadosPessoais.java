/*
 * Groups the worker's contact details, address, physical traits, education, civil state, web login
 * and birth data. All of them map onto TRABALHADOR's columns through nested embeddables.
 */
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

    /**
     * This is the writable side of INSTRUCAO: assigning an Instrucao stores its key, while
     * instrucaoCodigo only reads that key back.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "INSTRUCAO")
    private Instrucao instrucao;

    /** Code of the education level above, read-only. */
    @Column(name = "INSTRUCAO", insertable = false, updatable = false)
    private String instrucaoCodigo;

    /**
     * Civil state as a single-character code.
     */
    @Column(name = "ESTADOCIVIL", length = 1)
    private Character estadoCivil;

    @Column(name = "USUARIO_WEB")
    private String usuarioWeb;

    @Column(name = "SENHA_WEB")
    private String senhaweb;

    /** Work phone, as typed in. */
    @Embedded
    private TelefoneComercial telefoneComercial;

    /**
     * The fixed phone is kept in its own embeddable, apart from the mobile and the work phone.
     */
    @Embedded
    private TelefoneFixo telefone;

    /** Country of birth: code of PAIS. */
    @Column(name = "PAIS_NASC", length = 10)
    private String paisNascimentoCodigo;

    /** State of birth. */
    @Enumerated(EnumType.STRING)
    @Column(name = "RN_UF", length = 2)
    private UF ufNascimento;

    /**
     * Death record data, also stored in TRABALHADOR's own columns.
     */
    @Embedded
    private RegistroObito registroObito;
}
