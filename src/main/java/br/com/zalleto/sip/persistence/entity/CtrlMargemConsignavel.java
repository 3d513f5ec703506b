/*
 * Records one issued margin statement: the worker, the reference period, the figures shown and who
 * issued it, found by its authentication text. REFERENCIA is mapped twice, as a writable code and
 * as a read-only relation, and the user is stored as a login string.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** An issued payroll-deduction margin statement, verifiable by its authentication code (table CTRL_MARGEM_CONSIGNAVEL). */
@Entity
@Table(name = "CTRL_MARGEM_CONSIGNAVEL")
@Getter
@Setter
public class CtrlMargemConsignavel implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "AUTENTICACAO", length = 40)
    private String autenticacao;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA"),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO")})
    private Trabalhador trabalhador;

    /**
     * This is the writable side of REFERENCIA, so the period is stored by setting this code,
     * because the relation below is read-only.
     */
    @Column(name = "REFERENCIA")
    private Integer referenciaCodigo;

    /**
     * Reads the Referencia row for the same column; a value set here is not written.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "REFERENCIA", insertable = false, updatable = false)
    private Referencia referencia;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DATAHORA")
    private Date datahora;

    @Column(name = "BASECALCULO")
    private Double basecalculo;

    @Column(name = "PORCENTAGEM")
    private Double porcentagem;

    @Column(name = "MARGEM_CONSIGNAVEL")
    private Double margemConsignavel;

    @Column(name = "TOTAL_CONSIGNADO")
    private Double totalConsignado;

    @Column(name = "DISPONIVEL")
    private Double disponivel;

    @Column(name = "DESCONTO_PERSONALIZADO")
    private Double descontoPersonalizado;

    /** Login of who issued it. */
    @Column(name = "USUARIO", length = 30)
    private String usuario;

    @Convert(converter = SimNaoConverter.class)
    @Column(name = "VERIFICADA", length = 1)
    private Boolean verificada;

    /**
     * Stores the login as given. It is written by hand because the overload below keeps Lombok
     * from generating any setUsuario.
     */
    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    /**
     * Takes the login from a Usuario; a null user stores null.
     */
    public void setUsuario(Usuario usuario) {
        this.usuario = usuario == null ? null : usuario.getLogin();
    }
}
