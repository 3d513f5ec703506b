/*
 * Serializable mutable leave record with Lombok accessors. It also holds the JPQL text that builds
 * it. The SELECT NEW lists six columns that must match the public constructor's six parameters in
 * type and order, or the query fails. cids is not set by the query and stays null until a caller
 * fills it.
 */
package br.com.zalleto.sipweb.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A leave of absence (MovimentoSefip) as listed to the portal, with its CIDs. */
@Getter
@Setter
@NoArgsConstructor
public class MovimentoSefipVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Select of the VO over MovimentoSefip m; callers append WHERE/ORDER BY. */
    public static final String JPQL_CONSTRUCTOR = "SELECT NEW br.com.zalleto.sipweb.vo.MovimentoSefipVo("
            + "m.id, m.dataInicio, m.dataFim, m.dataAlta, m.causaCodigo, m.situacao) FROM MovimentoSefip m ";

    /** Leaves of a worker (:trabalhadorPK) still open or ended in the last :dias days. */
    public static final String SQL_FIND_LAST_DAYS_TO_HISTORY = JPQL_CONSTRUCTOR
            + "WHERE m.trabalhador.trabalhadorPK = :trabalhadorPK "
            + "AND (m.dataFim IS NULL OR m.dataFim >= CURRENT_DATE - CAST(:dias AS integer)) ORDER BY m.dataInicio DESC";

    private Integer id;
    private Date dataInicio;
    private Date dataFim;
    private Date dataAlta;
    private String causaCodigo;
    private String situacao;
    /** CIDs of the leave (entity Cid). */
    private List<?> cids;

    /**
     * Same parameter order as the SELECT NEW list in JPQL_CONSTRUCTOR; changing one requires
     * changing the other.
     */
    public MovimentoSefipVo(Integer id, Date dataInicio, Date dataFim, Date dataAlta, String causaCodigo, String situacao) {
        this.id = id;
        this.dataInicio = dataInicio;
        this.dataFim = dataFim;
        this.dataAlta = dataAlta;
        this.causaCodigo = causaCodigo;
        this.situacao = situacao;
    }
}
