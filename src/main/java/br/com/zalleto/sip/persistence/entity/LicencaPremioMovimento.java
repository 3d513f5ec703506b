/*
 * Maps a long-service leave actually taken, with its start and end, links to the worker and to the
 * acquisition period it draws from, and holds the JPQL queries that turn these rows into
 * FrequenciaVO attendance entries. The queries share one select and differ only in their filter.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A long-service leave taken (table MOVTOLICPREMIO). */
@Entity
@Table(name = "MOVTOLICPREMIO")
@Getter
@Setter
public class LicencaPremioMovimento implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private LicencaPremioMovimentoPK licencaPremioMovimentoPK;

    @Temporal(TemporalType.DATE)
    @Column(name = "GOZOINI")
    private Date gozoInicio;

    @Temporal(TemporalType.DATE)
    @Column(name = "GOZOFIM")
    private Date gozoFim;

    /**
     * Read-only link; EMPRESA and REGISTRO come from licencaPremioMovimentoPK.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO", insertable = false, updatable = false)})
    private Trabalhador trabalhador;

    /** Attendance feed (FrequenciaVO rows of the kind) for the web service. */
    public static final class LicencaPremioMovimentoSql {

        /**
         * Each row becomes a FrequenciaVO of kind 4 with the fixed label, using the key's item as
         * identifier and the worker's matricula and contrato from the join.
         */
        private static final String SELECT = "SELECT NEW br.com.zalleto.sipweb.vo.FrequenciaVO(l.licencaPremioMovimentoPK.entidade, l.licencaPremioMovimentoPK.registro, t.matricula, t.contrato, l.licencaPremioMovimentoPK.item, l.gozoInicio, l.gozoFim, 4, 'Licença-prêmio') FROM LicencaPremioMovimento l JOIN l.trabalhador t ";

        /** :entidadeCodigo, :periodoInicio, :periodoFim, :registro ("000000" for all). */
        public static final String FIND_BY_ENTIDADE_PERIODO_WS = SELECT + "WHERE l.licencaPremioMovimentoPK.entidade = :entidadeCodigo "
                + "AND (:registro = '000000' OR l.licencaPremioMovimentoPK.registro = :registro) AND l.gozoInicio <= :periodoFim AND l.gozoFim >= :periodoInicio ORDER BY l.gozoInicio, l.licencaPremioMovimentoPK.item";

        /** :periodoInicio, :periodoFim, :registro ("000000" for all). */
        public static final String FIND_BY_PERIODO_WS = SELECT + "WHERE (:registro = '000000' OR l.licencaPremioMovimentoPK.registro = :registro) "
                + "AND l.gozoInicio <= :periodoFim AND l.gozoFim >= :periodoInicio ORDER BY l.gozoInicio, l.licencaPremioMovimentoPK.item";

        /** :entidadeCodigo, :matricula, :contrato, :periodoInicio, :periodoFim. */
        public static final String FIND_BY_ENTIDADE_MATRICULA_CONTRATO_PERIODO_WS = SELECT + "WHERE l.licencaPremioMovimentoPK.entidade = :entidadeCodigo "
                + "AND t.matricula = :matricula AND t.contrato = :contrato AND l.gozoInicio <= :periodoFim AND l.gozoFim >= :periodoInicio ORDER BY l.gozoInicio, l.licencaPremioMovimentoPK.item";
    }
    /**
     * Resolved from EMPRESA, REGISTRO and ITEMLICENCAPREMIO of the same row; the link cannot be
     * written through this field.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO", insertable = false, updatable = false),
        @JoinColumn(name = "ITEMLICENCAPREMIO", referencedColumnName = "ITEM", insertable = false, updatable = false)})
    private LicencaPremio licencaPremio;
}
