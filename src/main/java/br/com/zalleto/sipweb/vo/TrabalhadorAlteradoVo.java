/*
 * Immutable, serializable worker row with its identifiers and the time of its last change. The
 * nested constants hold JPQL that builds these rows straight from Trabalhador, filtered by a day
 * range and by entity or by PIS.
 */
package br.com.zalleto.sipweb.vo;

import java.io.Serializable;
import java.util.Date;
import lombok.AllArgsConstructor;
import lombok.Getter;

/** A worker whose record was changed, with the time of the last change. */
@Getter
@AllArgsConstructor
public class TrabalhadorAlteradoVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String entidade;
    private String registro;
    private Integer matricula;
    private Short contrato;
    private String nome;
    private String cpf;
    private String pis;
    private Date dataHoraAlteracao;

    /** Workers changed on a day of the period (TRABALHADOR.DATAHORA_ALTERACAO). */
    public static final class TrabalhadorAlteradoVoSql {

        private TrabalhadorAlteradoVoSql() {
        }

        /**
         * Shared head of both queries; it ends in AND so each constant appends exactly one filter
         * and its ORDER BY. The CAST to date drops the time, so a change at any hour of :dataFinal
         * still matches.
         */
        private static final String SELECT = "SELECT NEW br.com.zalleto.sipweb.vo.TrabalhadorAlteradoVo(t.trabalhadorPK.entidade, "
                + "t.trabalhadorPK.registro, t.matricula, t.contrato, t.nome, t.documentosPessoais.cpf, t.documentosPessoais.pis, "
                + "t.dataHoraAlteracao) FROM Trabalhador t WHERE CAST(t.dataHoraAlteracao AS date) BETWEEN :dataInicial AND :dataFinal AND ";

        /**
         * Both queries list the oldest change first; the PIS one has no entity filter, so its rows
         * may come from several entities.
         */
        public static final String GET_ALTERADOS_BY_ENTIDADE_NO_PERIODO = SELECT
                + "t.trabalhadorPK.entidade = :entidadeCodigo ORDER BY t.dataHoraAlteracao";
        public static final String GET_ALTERADOS_BY_PIS_NO_PERIODO = SELECT
                + "t.documentosPessoais.pis = :pis ORDER BY t.dataHoraAlteracao";
    }
}
