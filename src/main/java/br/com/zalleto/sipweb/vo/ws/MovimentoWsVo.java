/*
 * Immutable, serializable payroll line of one worker, built by the JPQL held here.
 */
package br.com.zalleto.sipweb.vo.ws;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Getter;

/** A payroll line of a worker in a reference. */
@Getter
@AllArgsConstructor
public class MovimentoWsVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Lines of the entity's reference (year, month, type) under an event code or of a classification. */
    public static final String SQL_FIND_BY_CODIGO_OR_CLASSIFICACAO = "SELECT NEW br.com.zalleto.sipweb.vo.ws.MovimentoWsVo("
            + "t.trabalhadorPK.registro, t.matricula, t.contrato, t.nome, m.eventoCodigo, e.nome, m.quantidade, m.valor) "
            + "FROM Movimento m JOIN m.referencia r JOIN m.trabalhador t LEFT JOIN m.evento e "
            + "WHERE m.entidadeCodigo = :entidade AND r.ano = :ano AND r.mesCodigo = :mes AND r.tipo = :tipo "
            + "AND (m.eventoCodigo = :evento OR CAST(m.classificacao AS string) = :classificacao) "
            + "ORDER BY t.trabalhadorPK.registro, m.eventoCodigo";

    /**
     * Field order must match the constructor expression. The LEFT JOIN keeps lines with no event
     * row, whose eventoNome is then null, and the OR matches by :evento or by the classification
     * as text, so both parameters must be bound.
     */
    private String registro;
    private Integer matricula;
    private Short contrato;
    private String nome;
    private String eventoCodigo;
    private String eventoNome;
    private Double quantidade;
    private Double valor;
}
