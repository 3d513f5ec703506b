/*
 * Maps the names of the tables the audit log covers and builds native SQL to read their entries.
 * sqlNativeLogs returns the same column list for every table and pads the columns an entry lacks
 * with typed NULLs. The result therefore has a fixed shape no matter which table is asked for.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import lombok.Getter;
import lombok.Setter;

/** A table the audit log writes for (SIPLOG_TABLE); SIPLOG.TABELA points to it. */
@Entity
@Table(name = "SIPLOG_TABLE")
@Getter
@Setter
public class SiplogTable implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "CODIGO")
    private Integer id;

    @Column(name = "NOME")
    private String nome;

    /**
     * Native select of audit entries of a table in the row shape FrequenciaRegistrosWsVO reads. Keys of
     * worker rows start with "EMPRESA;REGISTRO;". Parameters :entidadeCodigo, :dataInicial, :dataFinal.
     * @param acao SQL for the action code (a literal or :action)
     * @param filtro extra condition on the entry, or ""
     */
    public static String sqlNativeLogs(String tableName, String acao, String filtro) {
        // tableName, acao and filtro go into the text as given, while the entity and the two dates
        // are bound parameters. With acao "2", only ALTEROU entries match; entity "001" matches
        // keys starting "001;" but not "0012;". BETWEEN includes both end dates.
        return "SELECT CAST(S.TEXTO AS VARCHAR(4000)) AS LOG_TEXT, S.CHAVE AS CHAVE, S.DATA AS DATA_LOG, S.TABELA AS TABELA, "
                + "CAST(NULL AS VARCHAR(3)) AS EMPRESA, CAST(NULL AS VARCHAR(10)) AS REGISTRO, CAST(NULL AS INTEGER) AS MATRICULA, "
                + "CAST(NULL AS SMALLINT) AS CONTRATO, CAST(NULL AS DATE) AS DATA_INICIAL, CAST(NULL AS DATE) AS DATA_FINAL, "
                + "CAST(NULL AS INTEGER) AS TIPO, CAST(NULL AS VARCHAR(200)) AS MOTIVO "
                + "FROM SIPLOG S JOIN SIPLOG_TABLE T ON T.CODIGO = S.TABELA "
                + "WHERE T.NOME = '" + tableName + "' AND S.ACAO = " + acao
                + " AND S.CHAVE STARTING WITH CAST(:entidadeCodigo AS VARCHAR(3)) || ';'"
                + " AND S.DATA BETWEEN :dataInicial AND :dataFinal " + filtro;
    }
}
