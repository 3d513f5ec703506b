/*
 * Carries one event's summed value for a worker in a payroll run, built by one of two
 * constructors. The four-argument one sets only the final fields, and the full one chains to it
 * and then fills the keys and eSocial codes. getKey joins empresa, registro and tipoDePagamento so
 * a detail can be matched to its person row. getTipoDeRegistro picks the record type from the
 * event nature, and the eSocial nature code is stored as text but read back as an Integer.
 */
package br.com.zalleto.sip.persistence.vo;

import br.com.zalleto.sip.persistence.entity.EventoNatureza;
import br.gov.mg.tce.persistence.entity.TipoRemuneracaoTceMg;
import java.io.Serializable;
import lombok.Getter;

/** An event's total for a worker in a payroll run, as the FLPGO detail rows show it. */
@Getter
public class DetalhamentoFolhaPagamentoTceMgVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String empresa;
    private String registro;
    private final TipoRemuneracaoTceMg tipoRemuneracao;
    private String codigoEvento;
    private final String nomeEvento;
    private final EventoNatureza naturezaEvento;
    private String codigoNaturezaRubricaEsocial;
    private String descricaoNaturezaRubricaEsocial;
    /** M (monthly), D (13th salary) or E (extra). */
    private String tipoDePagamento;
    private final Double soma;
    private String codTipoReferencia;
    private String registroTce;

    /**
     * Short form for totals: only the four final fields are set, and every other field stays null.
     */
    public DetalhamentoFolhaPagamentoTceMgVO(TipoRemuneracaoTceMg tipoRemuneracao, String nomeEvento, EventoNatureza naturezaEvento, Double soma) {
        this.tipoRemuneracao = tipoRemuneracao;
        this.nomeEvento = nomeEvento;
        this.naturezaEvento = naturezaEvento;
        this.soma = soma;
    }

    public DetalhamentoFolhaPagamentoTceMgVO(String empresa, String registro, TipoRemuneracaoTceMg tipoRemuneracao, String codigoEvento,
            String nomeEvento, EventoNatureza naturezaEvento, String codigoNaturezaRubricaEsocial, String descricaoNaturezaRubricaEsocial,
            String tipoDePagamento, Double soma, String codTipoReferencia, String registroTce) {
        this(tipoRemuneracao, nomeEvento, naturezaEvento, soma);
        this.empresa = empresa;
        this.registro = registro;
        this.codigoEvento = codigoEvento;
        this.codigoNaturezaRubricaEsocial = codigoNaturezaRubricaEsocial;
        this.descricaoNaturezaRubricaEsocial = descricaoNaturezaRubricaEsocial;
        this.tipoDePagamento = tipoDePagamento;
        this.codTipoReferencia = codTipoReferencia;
        this.registroTce = registroTce;
    }

    /** Entity, registro and payment kind: the key of the person row the detail belongs to. */
    public String getKey() {
        // Plain concatenation with no separator: "001", "123" and "M" give "001123M", and a null
        // part appears as the text "null".
        return empresa + registro + tipoDePagamento;
    }

    /** Record type of the detail row: 11 for an earning, 12 for a deduction. */
    public String getTipoDeRegistro() {
        // Any nature other than DESCONTO, null included, counts as an earning and yields 11.
        return naturezaEvento == EventoNatureza.DESCONTO ? "12" : "11";
    }

    public Integer getCodigoNaturezaRubricaEsocial() {
        // Null or blank text gives null. Otherwise the trimmed text is parsed, so " 1000 " becomes
        // 1000, and non-numeric text makes Integer.valueOf throw NumberFormatException.
        return codigoNaturezaRubricaEsocial == null || codigoNaturezaRubricaEsocial.trim().isEmpty() ? null
                : Integer.valueOf(codigoNaturezaRubricaEsocial.trim());
    }
}
