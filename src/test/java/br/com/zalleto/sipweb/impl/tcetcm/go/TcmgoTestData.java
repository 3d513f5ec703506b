/*
 * Static helpers that seed the minimal TCM-GO rows through TestDb.sql and read back the files the
 * services write. entidade sets up EMPRESA and EMPRESA_TCMGO, unidade maps a division, and
 * trabalhador adds a worker that names that division. Tests then build expected lines from the
 * same fixed values: type 02, "Divisao " plus code and "Servidor " plus registro.
 */
package br.com.zalleto.sipweb.impl.tcetcm.go;

import static br.com.zalleto.sipweb.TestDb.sql;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** Seeding of the TCM-GO tests by plain JDBC, and reading of the written files. */
final class TcmgoTestData {

    private TcmgoTestData() {
    }

    /** Entity with its TCM-GO municipality, órgão code and type. */
    static void entidade(String codigo, String orgao) {
        // Every entity gets the same identifier and type 1. The name is "Prefeitura " plus the
        // code, as in "Prefeitura F30".
        sql("INSERT INTO EMPRESA (CODIGO, NOME, IDENTIFICADOR, TIPO) VALUES (?, ?, '11.222.333/0001-44', 1)", codigo, "Prefeitura " + codigo);
        // The municipality code and órgão type 02 are fixed, and expected lines repeat both.
        sql("INSERT INTO EMPRESA_TCMGO (EMPRESA, COD_MUNICIPIO, COD_ORGAO, TIPO_ORGAO) VALUES (?, '5208707', ?, '02')", codigo, orgao);
    }

    /** Main entity 001, the one getEntidade001 reads, with a CNPJ that has no RPPS sample. */
    static void entidade001() {
        // MERGE inserts 001 only when it is missing, so several tests can call this without a
        // duplicate key. RDB$DATABASE supplies the single source row.
        sql("MERGE INTO EMPRESA e USING RDB$DATABASE ON e.CODIGO = '001' WHEN NOT MATCHED THEN INSERT (CODIGO, NOME) VALUES ('001', 'Entidade 001')");
        // An identifier that is already set is kept.
        sql("UPDATE EMPRESA SET IDENTIFICADOR = '99.888.777/0001-66' WHERE CODIGO = '001' AND IDENTIFICADOR IS NULL");
    }

    /** Division of the entity mapped to a TCM-GO budget unit. */
    static void unidade(String entidade, String divisao, String codigoTcmgo) {
        sql("INSERT INTO DIVISAO (EMPRESA, CODIGO, NOME) VALUES (?, ?, ?)", entidade, divisao, "Divisao " + divisao);
        // No COD_ORGAO is set, unlike the division row OrgaoTcmGoServiceTest inserts by hand.
        sql("INSERT INTO DIVISAO_TCMGO (EMPRESA, CODIGO, COD_TCMGO) VALUES (?, ?, ?)", entidade, divisao, codigoTcmgo);
    }

    /** Active worker of the division; cargo types as given. */
    static void trabalhador(String entidade, String registro, String cpf, String divisao, String cargo, String admissao) {
        // SITUACAO 1, the same cargo as initial and current, cargo types 1 and admission type 10.
        sql("INSERT INTO TRABALHADOR (EMPRESA, REGISTRO, NOME, SITUACAO, CPF, DIVISAO, CARGOATUAL, CARGOINICIAL, DTADMISSAO, "
                + "TIPO_CARGO_INICIAL, TIPO_CARGO_ATUAL, TIPO_ADMISSAO) VALUES (?, ?, ?, '1', ?, ?, ?, ?, ?, '1', '1', '10')",
                entidade, registro, "Servidor " + registro, cpf, divisao, cargo, cargo, admissao);
    }

    static String[] linhas(Path dir, String nome) throws IOException {
        // Splits on CRLF only. split drops trailing empty strings, so a final line break adds no
        // element.
        return ler(dir, nome).split("\r\n");
    }

    static String ler(Path dir, String nome) throws IOException {
        // ISO-8859-1 turns each byte into exactly one char, so field widths in characters equal
        // widths in bytes.
        return new String(Files.readAllBytes(dir.resolve(nome)), StandardCharsets.ISO_8859_1);
    }
}
