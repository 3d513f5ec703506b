/*
 * Builds a read-only absence record, normalizing raw query values in the constructor: the day
 * count goes from a Double to an Integer, and the situation code becomes a "code - description"
 * label.
 */
package br.com.zalleto.sipweb.vo.ws.pressem;

import br.com.zalleto.sip.persistence.entity.TrabalhadorSituacao;

import java.util.Date;

public class AfastamentoVo {

    private final Date dataInicio;
    private final Date dataFim;
    private final String rais;
    private final String afastamento;
    private final Integer quantidadeDiasAfastados;
    private final String situacao;

    public AfastamentoVo(Date dataInicio, Date dataFim, String rais, String afastamento, Object quantidadeDiasAfastados, String situacao) {
        this.dataInicio = dataInicio;
        this.dataFim = dataFim;
        this.rais = rais;
        this.afastamento = afastamento;
        // The count arrives as Object and must be a Double at runtime. The cast truncates toward
        // zero, so 12.9 becomes 12, and null stays null.
        this.quantidadeDiasAfastados = quantidadeDiasAfastados == null ? null :(Integer)(((Double)quantidadeDiasAfastados).intValue());
        // A null code, or one for which TrabalhadorSituacao.get returns null, leaves situacao null
        // rather than failing.
        if (situacao != null) {
            TrabalhadorSituacao trabalhadorSituacao = TrabalhadorSituacao.get(situacao);
            if (trabalhadorSituacao != null) {
                // The label is the code, then " - ", then the description: code "X" with
                // description "Desc" gives "X - Desc".
                this.situacao = trabalhadorSituacao.getCodigo().concat(" - ").concat(trabalhadorSituacao.getDescricao());
            } else {
                this.situacao = null;
            }
        } else {
            this.situacao = null;
        }
    }

    public Date getDataInicio() {
        return dataInicio;
    }

    public Date getDataFim() {
        return dataFim;
    }

    public String getRais() {
        return rais;
    }

    public String getAfastamento() {
        return afastamento;
    }

    public Integer getQuantidadeDiasAfastados() {
        return quantidadeDiasAfastados;
    }

    public String getSituacao() {
        return situacao;
    }
}
