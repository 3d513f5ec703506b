/*
 * Read-only row with Lombok getters and no setters. The ten final fields are set by the first
 * constructor. The second constructor chains to it and adds eventoCodigo and matricula, which stay
 * null when the short form is used.
 */
package br.com.zalleto.sipweb.vo;

import br.com.zalleto.sip.persistence.entity.SituacaoEventuaisExternos;
import br.com.zalleto.sip.persistence.entity.TipoLancamentoEventuaisExterno;
import java.util.Date;
import lombok.Getter;

/** A line of the outside eventuals list and reports. */
@Getter
public class EventualExternoVo {

    private final Integer id;
    private final String evento;
    private final String nome;
    private final String cargo;
    private final Date data;
    private final Double valor;
    private final TipoLancamentoEventuaisExterno tipoLancamento;
    private final SituacaoEventuaisExternos situacao;
    private final String observacao;
    private final Date dataAdmissao;
    /**
     * These two are not final because only the longer constructor assigns them.
     */
    private String eventoCodigo;
    private Integer matricula;

    /**
     * Arguments map to fields in declaration order, so callers must pass them in exactly this
     * order.
     */
    public EventualExternoVo(Integer id, String evento, String nome, String cargo, Date data, Double valor,
            TipoLancamentoEventuaisExterno tipoLancamento, SituacaoEventuaisExternos situacao, String observacao, Date dataAdmissao) {
        this.id = id;
        this.evento = evento;
        this.nome = nome;
        this.cargo = cargo;
        this.data = data;
        this.valor = valor;
        this.tipoLancamento = tipoLancamento;
        this.situacao = situacao;
        this.observacao = observacao;
        this.dataAdmissao = dataAdmissao;
    }

    /**
     * Delegating with this(...) keeps the ten shared assignments in one place, and the two extra
     * fields are set afterwards.
     */
    public EventualExternoVo(Integer id, String evento, String nome, String cargo, Date data, Double valor,
            TipoLancamentoEventuaisExterno tipoLancamento, SituacaoEventuaisExternos situacao, String observacao, Date dataAdmissao,
            String eventoCodigo, Integer matricula) {
        this(id, evento, nome, cargo, data, valor, tipoLancamento, situacao, observacao, dataAdmissao);
        this.eventoCodigo = eventoCodigo;
        this.matricula = matricula;
    }
}
