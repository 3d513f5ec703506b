/*
 * Immutable acquisition period of long-service leave, keyed by registro and item, with the leave
 * days left; the JPQL held here builds one instance per row for a given CPF.
 */
package br.com.zalleto.sipweb.vo;

import java.io.Serializable;
import java.util.Date;
import lombok.AllArgsConstructor;
import lombok.Getter;

/** An acquisition period of long-service leave a worker may ask leave on. */
@Getter
@AllArgsConstructor
public class SolicitacaoLicencaPremioPeriodoVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The periods of the active contracts of a CPF (:cpf), latest first. */
    public static String JPQL = "SELECT NEW br.com.zalleto.sipweb.vo.SolicitacaoLicencaPremioPeriodoVo("
            + "l.licencaPremioPK.registro, l.licencaPremioPK.item, l.aquisitivoInicio, l.aquisitivoFim, l.diasGozoRestante) "
            + "FROM LicencaPremio l JOIN l.trabalhador t "
            + "WHERE t.documentosPessoais.cpf = :cpf AND t.situacao IN ('1', '2') "
            + "ORDER BY l.aquisitivoInicio DESC";

    /**
     * Fields follow the order of the JPQL constructor expression, which Lombok's all-args
     * constructor takes from declaration order; reordering them breaks the query.
     */
    private String registro;
    private Integer item;
    private Date aquisitivoInicio;
    private Date aquisitivoFim;
    private Short diasGozoRestante;
}
