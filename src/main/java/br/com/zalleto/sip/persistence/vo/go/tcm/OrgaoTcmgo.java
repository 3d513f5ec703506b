/*
 * Holds a TCM-GO órgão code with the entity code and, for division rows, the division code. JPQL
 * constructor expressions fill it through the constants below.
 */
package br.com.zalleto.sip.persistence.vo.go.tcm;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** An órgão to export: by entity (FIND_ALL) or by division mapped to TCM-GO (FIND_ALL_NEW). */
@Getter
@AllArgsConstructor
public class OrgaoTcmgo {

    /**
     * This query passes two arguments, so it binds to the two-argument constructor and
     * codigoDivisao stays null. Rows come ordered by órgão code.
     */
    public static final String FIND_ALL = "select new " + OrgaoTcmgo.class.getName()
            + "(etc.codigoOrgao, e.codigo) from Entidade e join e.tcmGo etc order by etc.codigoOrgao";
    /**
     * The :entidade parameter must be bound before running this query. Its three arguments fill
     * all fields, and rows come ordered by division code.
     */
    public static final String FIND_ALL_NEW = "select new " + OrgaoTcmgo.class.getName()
            + "(dt.codigoOrgao, d.divisaoPK.entidade, d.divisaoPK.codigo) from DivisaoTcmgo dt join dt.divisao d"
            + " where d.divisaoPK.entidade = :entidade order by d.divisaoPK.codigo";

    private String codigo;
    private String codigoEntidade;
    private String codigoDivisao;

    public OrgaoTcmgo(String codigo, String codigoEntidade) {
        this(codigo, codigoEntidade, null);
    }
}
