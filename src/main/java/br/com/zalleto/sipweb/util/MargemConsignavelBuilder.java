/*
 * A fluent builder: each setter stores a value and returns this, and build copies everything into
 * a new CtrlMargemConsignavel. build fills two defaults, a newly generated authentication protocol
 * string when none was given and the current time when datahora is unset. Any other unset value
 * stays null on the result.
 */
package br.com.zalleto.sipweb.util;

import br.com.zalleto.sip.commons.protocoloautenticacao.SipProtocoloAutenticacaoFactory;
import br.com.zalleto.sip.persistence.entity.CtrlMargemConsignavel;
import br.com.zalleto.sip.persistence.entity.Referencia;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.Usuario;

import java.util.Date;

import org.apache.commons.math3.util.Precision;

public class MargemConsignavelBuilder {

    private String autenticacao;
    private Date datahora;
    private Double basecalculo;
    private Double porcentagem;
    private Double margemConsignavel;
    private Double totalConsignado;
    private Double disponivel;
    private Usuario usuario;
    private Trabalhador trabalhador;
    private Referencia referencia;

    public CtrlMargemConsignavel build() {
        CtrlMargemConsignavel m = new CtrlMargemConsignavel();

        // When no value was given, every build call generates a new code, so two builds from one
        // builder get different authentication strings.
        if (autenticacao == null) {
            m.setAutenticacao(SipProtocoloAutenticacaoFactory.getNewProtocoloAutenticacao().toString());
        } else {
            m.setAutenticacao(autenticacao);
        }

        // Amounts other than disponivel are copied unrounded.
        m.setBasecalculo(basecalculo);

        if (datahora == null) {
            m.setDatahora(new Date());
        } else {
            m.setDatahora(datahora);
        }

        // disponivel must be set before build. It is unboxed for rounding, so a null value throws
        // NullPointerException. Rounding keeps 2 decimals, so 123.456 becomes 123.46.
        m.setDisponivel(Precision.round(disponivel, 2));
        m.setMargemConsignavel(margemConsignavel);
        m.setPorcentagem(porcentagem);
        m.setReferencia(referencia);
        m.setTotalConsignado(totalConsignado);
        m.setTrabalhador(trabalhador);
        m.setUsuario(usuario);

        return m;
    }

    public MargemConsignavelBuilder autenticacao(String autenticacao) {
        this.autenticacao = autenticacao;
        return this;
    }

    public MargemConsignavelBuilder datahora(Date datahora) {
        this.datahora = datahora;
        return this;
    }

    /**
     * The setter is named baseCalculo but fills the basecalculo field.
     */
    public MargemConsignavelBuilder baseCalculo(Double basecalculo) {
        this.basecalculo = basecalculo;
        return this;
    }

    public MargemConsignavelBuilder porcentagem(Double porcentagem) {
        this.porcentagem = porcentagem;
        return this;
    }

    public MargemConsignavelBuilder margemConsignavel(Double margemConsignavel) {
        this.margemConsignavel = margemConsignavel;
        return this;
    }

    public MargemConsignavelBuilder totalConsignado(Double totalConsignado) {
        this.totalConsignado = totalConsignado;
        return this;
    }

    public MargemConsignavelBuilder disponivel(Double disponivel) {
        this.disponivel = disponivel;
        return this;
    }

    public MargemConsignavelBuilder usuario(Usuario usuario) {
        this.usuario = usuario;
        return this;
    }

    public MargemConsignavelBuilder trabalhador(Trabalhador trabalhador) {
        this.trabalhador = trabalhador;
        return this;
    }

    public MargemConsignavelBuilder referencia(Referencia referencia) {
        this.referencia = referencia;
        return this;
    }

}
