package br.com.zalleto.sipweb.impl.tribunal.mg;

import br.com.zalleto.sip.persistence.entity.MesNomeEnum;
import br.com.zalleto.sip.persistence.vo.EntidadeMinVo;
import br.com.zalleto.sip.persistence.vo.TceMgParameters;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/** Seeding of the TCE-MG tests (plain JDBC on the test database). */
public final class TceMgTestData {

    private TceMgTestData() {
    }

    public static void sql(String... statements) {
        try (Connection c = DriverManager.getConnection(
                System.getProperty("sipweb.db.url", "jdbc:firebirdsql://localhost//var/lib/firebird/3.0/data/sipweb.fdb?encoding=UTF8"),
                System.getProperty("sipweb.db.user", "SIPWEB"), System.getProperty("sipweb.db.password", "sipweb"));
                Statement s = c.createStatement()) {
            for (String st : statements) {
                s.execute(st);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** An entity with its TCE-MG settings. */
    public static void entidade(String codigo) {
        sql("INSERT INTO EMPRESA (CODIGO, NOME, IDENTIFICADOR, TIPO, BASEPREFEITO) VALUES ('" + codigo + "', 'PREFEITURA " + codigo
                + "', '12.345.678/0001-90', 1, 15000.5)",
                "INSERT INTO ENTIDADE_TCEMG (EMPRESA, CODIGO_IDENTIFICADOR, CODIGO_ORGAO, NUMERO_DOCUMENTO_LEI_TETO, DATA_LEI_TETO, CODIGO_TETO_REM)"
                + " VALUES ('" + codigo + "', '123', '2', '45/2017', '2017-03-01', 1)");
    }

    /** A worker: registro, matricula, cpf, admission, situation, cargo. */
    public static void trabalhador(String emp, String reg, int matricula, String cpf, String admissao, String cargo) {
        sql("INSERT INTO TRABALHADOR (EMPRESA, REGISTRO, NOME, MATRICULA, CONTRATO, SITUACAO, CPF, SEXO, DTNASCIMENTO, DTADMISSAO, CARGOATUAL)"
                + " VALUES ('" + emp + "', '" + reg + "', 'JOSÉ " + reg + "', " + matricula + ", 1, '1', '" + cpf + "', 'M', '1980-05-10', '"
                + admissao + "', '" + cargo + "')");
    }

    public static TceMgParameters parameters(String entidade, String ano, MesNomeEnum mes) {
        TceMgParameters p = new TceMgParameters();
        EntidadeMinVo e = new EntidadeMinVo(entidade, "PREFEITURA " + entidade, "12.345.678/0001-90");
        p.setEntidade(e);
        p.setAno(ano);
        p.setMes(mes);
        return p;
    }
}
