/*
 * Serializable mutable payslip holder with Lombok getters, setters and a no-args constructor. It
 * nests BasesVo, EventoVo lines and MovimentoSefipVo leaves, and carries the entity's crest as raw
 * bytes. The four-argument setMensagem builds the message text from a base message and three day
 * counts.
 */
package br.com.zalleto.sipweb.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A payslip: header, bases, lines and leaves of one worker in one reference. */
@Getter
@Setter
@NoArgsConstructor
public class HoleriteVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mes;
    private String referenciaTipo;
    private String refsalarial;
    private String refSalarialCodigo;
    private String refSalarialNome;
    private String refSalarialClasse;
    private String refSalarialNivel;
    private String cbo;
    private String divisao;
    private String subdivisao;
    private String unidade;
    private String cargo;
    private String nomeCargo;
    private String vinculo;
    private String localTrabalho;
    private String mensagem;
    private String mensagemFerias;
    private Date aquisitivoInicio;
    private Date aquisitivoFim;
    private Date gozoInicio;
    private Date gozoFim;
    private Short diasPagto;
    private Short diasAbono;
    private Date primeiroDiaReferencia;
    private Date ultimoDiaReferencia;
    private byte[] brasao;
    private br.com.zalleto.sip.persistence.entity.Trabalhador trabalhador;
    private br.com.zalleto.sip.persistence.entity.Entidade entidade;
    private BasesVo bases;
    private List<EventoVo> eventos;
    private List<MovimentoSefipVo> movimentosSefip;

    /** The payslip message followed by the days of leave for accident, sickness and maternity, when any. */
    public void setMensagem(String msg, Short diasAcidente, Short diasDoenca, Short diasMaternidade) {
        // A null message starts as empty, and a given one is trimmed before any day counts are
        // added.
        StringBuilder sb = new StringBuilder(msg == null ? "" : msg.trim());
        // The counts are always appended in this order: accident, sickness, then maternity.
        appendDias(sb, "Dias Acidente", diasAcidente);
        appendDias(sb, "Dias Doença", diasDoenca);
        appendDias(sb, "Dias Maternidade", diasMaternidade);
        this.mensagem = sb.toString();
    }

    private static void appendDias(StringBuilder sb, String label, Short dias) {
        // Null, zero or negative counts are skipped. " / " is added only when text already exists,
        // so "Obs" with diasDoenca 3 gives "Obs / Dias Doença: 3". A null message with
        // diasAcidente 2 and diasMaternidade 5 gives "Dias Acidente: 2 / Dias Maternidade: 5".
        if (dias != null && dias > 0) {
            sb.append(sb.length() > 0 ? " / " : "").append(label).append(": ").append(dias);
        }
    }
}
