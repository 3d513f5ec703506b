/*
 * Maps EMPRESA_SIPWEB: one row per entity, keyed by the entity's three-character code. It holds
 * the outgoing mail server, port, login and security mode, plus the SMS gateway's host, port and
 * login. Entidade reads it through a read-only one-to-one on that code, so this row is saved on
 * its own.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** Portal settings of an entity: mail account and SMS gateway (table EMPRESA_SIPWEB). */
@Entity
@Table(name = "EMPRESA_SIPWEB")
@Getter
@Setter
public class EntidadeSipweb implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "EMPRESA", length = 3)
    private String entidadeCodigo;

    @Column(name = "EMAIL")
    private String email;

    @Column(name = "SMTP")
    private String smtp;

    @Column(name = "PORTA_SMTP")
    private Integer portaSmtp;

    @Convert(converter = SimNaoConverter.class)
    @Column(name = "EMAIL_AUTENTICAVEL", length = 1)
    private Boolean emailAutenticavel;

    @Column(name = "EMAIL_USUARIO")
    private String emailUsuario;

    /** Stored encrypted. */
    @Column(name = "EMAIL_SENHA")
    private String senhaEmail;

    /**
     * Stored by constant name, so renaming a SipMailSecurityType constant leaves existing rows
     * with a name that no longer matches.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "EMAIL_SEGURANCA", length = 10)
    private SipMailSecurityType emailSecurityType;

    @Column(name = "SMS_HOST")
    private String smsHost;

    @Column(name = "SMS_PORTA")
    private Integer smsPort;

    @Column(name = "SMS_USUARIO")
    private String smsUsuario;

    /** Stored encrypted. */
    @Column(name = "SMS_SENHA")
    private String smsSenha;
}
