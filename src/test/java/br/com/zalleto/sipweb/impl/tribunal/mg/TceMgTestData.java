/*
 * Seeds the TCE-MG tests' data through plain SQL on the test database and supplies helpers to read
 * what the generators produce. entidade is the base: mes and the shared-bean tests call it first.
 * They then add cargos, workers, references, payroll bases, events, movements, the responsible
 * person and a logged ceiling change, all pointing back at that entity code. Most inserts create
 * fresh rows, so each entity code, reference code and id may be used once per database; only the
 * shared lookup tables are seeded with UPDATE OR INSERT. unzip, pdfText and dec turn the outputs
 * and the expected numbers into comparable strings.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg;

import static br.com.zalleto.sipweb.TestDb.sql;

import br.com.zalleto.sip.persistence.entity.MesNomeEnum;
import br.com.zalleto.sip.persistence.vo.EntidadeMinVo;
import br.com.zalleto.sip.persistence.vo.TceMgParameters;

/** Seeding of the TCE-MG tests (plain JDBC on the test database). */
public final class TceMgTestData {

    private TceMgTestData() {
    }

    /** An entity with its TCE-MG settings. */
    public static void entidade(String codigo) {
        // The CNPJ and BASEPREFEITO 15000.5 are what the ceiling falls back to; identifier 123 and
        // organ 2 go into package names such as FLPG_123_2_03_2018.zip.
        sql("INSERT INTO EMPRESA (CODIGO, NOME, IDENTIFICADOR, TIPO, BASEPREFEITO) VALUES ('" + codigo + "', 'PREFEITURA " + codigo
                + "', '12.345.678/0001-90', 1, 15000.5)");
        sql("INSERT INTO ENTIDADE_TCEMG (EMPRESA, CODIGO_IDENTIFICADOR, CODIGO_ORGAO, NUMERO_DOCUMENTO_LEI_TETO, DATA_LEI_TETO, CODIGO_TETO_REM)"
                + " VALUES ('" + codigo + "', '123', '2', '45/2017', '2017-03-01', 1)");
    }

    /** A worker: registro, matricula, cpf, admission, situation, cargo. */
    public static void trabalhador(String emp, String reg, int matricula, String cpf, String admissao, String cargo) {
        // The name is JOSÉ followed by the registro; the sex, the birth date 1980-05-10, contract
        // 1 and situation 1 are fixed.
        sql("INSERT INTO TRABALHADOR (EMPRESA, REGISTRO, NOME, MATRICULA, CONTRATO, SITUACAO, CPF, SEXO, DTNASCIMENTO, DTADMISSAO, CARGOATUAL)"
                + " VALUES ('" + emp + "', '" + reg + "', 'JOSÉ " + reg + "', " + matricula + ", 1, '1', '" + cpf + "', 'M', '1980-05-10', '"
                + admissao + "', '" + cargo + "')");
    }

    /**
     * Built only in memory, with the same name and CNPJ that entidade stores, so the parameters
     * need no database read.
     */
    public static TceMgParameters parameters(String entidade, String ano, MesNomeEnum mes) {
        TceMgParameters p = new TceMgParameters();
        EntidadeMinVo e = new EntidadeMinVo(entidade, "PREFEITURA " + entidade, "12.345.678/0001-90");
        e.setTipo(br.com.zalleto.sip.persistence.entity.EntidadeTipo.PREFEITURA);
        p.setEntidade(e);
        p.setAno(ano);
        p.setMes(mes);
        return p;
    }

    /**
     * A month with one teacher (registro 1, admitted on the 10th, TCE registro 501) paid 3000 and
     * discounted 500 in a monthly payroll run, the events behind it, the responsible person and a
     * logged change of the mayor's pay (log table given) to 12.500,50.
     */
    public static void mes(String emp, String ano, String mes, int ref, int logTable) {
        entidade(emp);
        // The date prefix: for 2018 and 03, dia + "10" gives 2018-03-10.
        String dia = ano + "-" + mes + "-";
        sql("INSERT INTO DIVISAO (EMPRESA, CODIGO, NOME) VALUES ('" + emp + "', 'D1', 'SECRETARIA DE EDUCAÇÃO')");
        // Grade, rubric and eSocial tables are shared by all entities; UPDATE OR INSERT lets every
        // call of mes seed them again without a duplicate key.
        sql("UPDATE OR INSERT INTO GRAU_INSTRUCAO (CODIGO, NOME) VALUES ('07', 'SUPERIOR COMPLETO')");
        sql("UPDATE OR INSERT INTO RUBRICA_TCEMG (CODIGO, DESCRICAO) VALUES ('1000', 'SALARIO')");
        sql("UPDATE OR INSERT INTO RUBRICA_TCEMG (CODIGO, DESCRICAO) VALUES ('9201', 'CONTRIBUICAO')");
        sql("UPDATE OR INSERT INTO CLASSIFICACAO_ESOCIAL (ID, DESCRICAO) VALUES (1000, 'SALARIO')");
        sql("UPDATE OR INSERT INTO CLASSIFICACAO_ESOCIAL (ID, DESCRICAO) VALUES (9201, 'CONTRIBUICAO')");
        sql("INSERT INTO CARGOS (EMPRESA, CODIGO, NOME, CBO, NATUREZA, INSTRUCAO_EXIGIDA) VALUES ('" + emp
                + "', 'C1', 'PROFESSOR', '231205', 'EFETIVO', '07')");
        sql("INSERT INTO CARGO_TCEMG (EMPRESA, CODIGO, ENVIAR_TCE, REQUISITO) VALUES ('" + emp + "', 'C1', 'S', 'PROFESSOR')");
        sql("INSERT INTO TRABALHADOR (EMPRESA, REGISTRO, NOME, MATRICULA, CONTRATO, SITUACAO, CPF, SEXO, DTNASCIMENTO, DTADMISSAO,"
                + " CARGOATUAL, CARGOINICIAL, DIVISAO, HORAS_SEMANAL, TIPO_CARGO_ATUAL, TIPO_CARGO_INICIAL) VALUES ('" + emp
                + "', '1', 'JOSÉ DA SILVA', 71, 1, '1', '7171717" + ref + "', 'M', '1980-05-10', '" + dia + "10', 'C1', 'C1', 'D1', 40, '1', '1')");
        sql("INSERT INTO TRABALHADOR_TCEMG (EMPRESA, REGISTRO, REGISTRO_TCE, EXERCE_SALA_AULA) VALUES ('" + emp + "', '1', '501', 'S')");
        // Type 1 is the monthly run, and its last day is always set to the 28th.
        sql("INSERT INTO REFERENCIA (CODIGO, EMPRESA, ANO, MES, TIPO, SITUACAO, ULTIMO_DIA) VALUES (" + ref + ", '" + emp + "', '" + ano
                + "', '" + mes + "', '1', '0', '" + dia + "28')");
        sql("INSERT INTO BASES (EMPRESA, REGISTRO, REFERENCIA, CARGO, DIVISAO, TIPO_CARGO_ATUAL, TOTAL_PROVENTOS, TOTAL_DESCONTOS) VALUES ('"
                + emp + "', '1', " + ref + ", 'C1', 'D1', '1', 3000, 500)");
        sql("INSERT INTO EVENTOS (EMPRESA, CODIGO, NOME, NATUREZA, CLASSIFICACAO, CLASSIFICACAO_ESOCIAL) VALUES ('" + emp
                + "', 'E1', 'SALÁRIO', 'P', '00', 1000)");
        sql("INSERT INTO EVENTOS (EMPRESA, CODIGO, NOME, NATUREZA, CLASSIFICACAO, CLASSIFICACAO_ESOCIAL) VALUES ('" + emp
                + "', 'E2', 'INSS', 'D', '00', 9201)");
        sql("INSERT INTO EVENTO_TCEMG (EMPRESA, CODIGO, TIPO_REMUNERACAO, RUBRICA) VALUES ('" + emp + "', 'E1', 'VENCIMENTO', '1000')");
        sql("INSERT INTO EVENTO_TCEMG (EMPRESA, CODIGO, TIPO_REMUNERACAO, RUBRICA) VALUES ('" + emp + "', 'E2', 'OUTROS', '9201')");
        // Movement codes are ref * 10 + 1 and ref * 10 + 2, e.g. 18011 and 18012, so they stay
        // unique per reference.
        sql("INSERT INTO MOVIMENTO (CODIGO, EMPRESA, REGISTRO, REFERENCIA, EVENTO, VALOR, CLASSIFICACAO) VALUES (" + (ref * 10 + 1) + ", '"
                + emp + "', '1', " + ref + ", 'E1', 3000, '00')");
        sql("INSERT INTO MOVIMENTO (CODIGO, EMPRESA, REGISTRO, REFERENCIA, EVENTO, VALOR, CLASSIFICACAO) VALUES (" + (ref * 10 + 2) + ", '"
                + emp + "', '1', " + ref + ", 'E2', 500, '00')");
        // The responsible person's id reuses the reference code, and the seeded term spans every
        // year the tests generate.
        sql("INSERT INTO RESPONSAVEL (ID, EMPRESA, CPF, RG, RG_ORGAO_EMISSOR, DTINICIO, DTTERMINO, INFORMACAO_ELETRONICA) VALUES (" + ref
                + ", '" + emp + "', '12312312312', 'MG123', 'SSP', '2017-01-01', '2024-12-31', 'S')");
        // The log row, dated the 15th, holds the BASEPREFEITO change that TEREM reports; its new
        // value 12.500,50 is read as 12500.5.
        sql("INSERT INTO SIPLOG (CODIGO, ACAO, DATA, TABELA, TEXTO) VALUES (" + ref + ", 1, '" + dia + "15', " + logTable
                + ", 'BASEPREFEITO -> Velho=10.000,00 -> Novo=12.500,50')");
    }

    /** The zip's entries, name to text. */
    public static java.util.Map<String, String> unzip(java.io.File zip) throws java.io.IOException {
        // A TreeMap keeps entry names sorted, which the tests rely on when they print the key set.
        java.util.Map<String, String> files = new java.util.TreeMap<>();
        try (java.util.zip.ZipFile z = new java.util.zip.ZipFile(zip)) {
            for (java.util.zip.ZipEntry e : java.util.Collections.list(z.entries())) {
                // Bytes are decoded with the platform default charset.
                files.put(e.getName(), new String(z.getInputStream(e).readAllBytes()));
            }
        }
        return files;
    }

    /** The text of a PDF, white space left out. */
    public static String pdfText(java.io.File pdf) throws java.io.IOException {
        try (org.apache.pdfbox.pdmodel.PDDocument d = org.apache.pdfbox.pdmodel.PDDocument.load(pdf)) {
            // Stripping all whitespace keeps assertions independent of how PDFBox breaks lines and
            // spaces words.
            return new org.apache.pdfbox.text.PDFTextStripper().getText(d).replaceAll("\\s+", "");
        }
    }

    /** The responsible-person and cargo-nature messages the packages report, white space left out. */
    public static final String MSG_16 = "[16]Informeosdadosdoresponsávelnocadastroderesponsáveispelasinformaçõeseletrônicas.";
    /**
     * MSG_10 names the cargo PROFESSOR, the only cargo mes seeds.
     */
    public static final String MSG_10 = "[10]NaturezadocargonãopreenchidanocadastrodeCargos.(Cargo:PROFESSOR)";

    /** A number as the files write it (default locale). */
    public static String dec(double value) {
        // The pattern gives two decimals with the default locale's separator, e.g. 12500.5 becomes
        // 12500,50 under a comma locale.
        return new java.text.DecimalFormat("0.00").format(value);
    }

    /** A medical leave (TCE kind 07, cause 97) of worker 1 from the 5th to the 20th of the month. */
    public static void afastamento(String emp, String ano, String mes, int id) {
        // SEFIP_REDUZIDO code 1 carries TCE kind 07, which AFAST.csv writes; the MOVTOSEFIP row
        // points to it through CODIGO_AFASTAMENTO 1.
        sql("INSERT INTO SEFIP_REDUZIDO (EMPRESA, CODIGO, NOME, TIPO_AFASTAMENTO_TCEMG) VALUES ('" + emp + "', 1, 'DOENCA', '07')");
        sql("UPDATE OR INSERT INTO CODMOVSEFIP (CODIGO, NOME) VALUES ('P1', 'DOENCA')");
        sql("INSERT INTO VINCULO (EMPRESA, CODIGO, NOME, TABELA_PREVIDENCIARIA) VALUES ('" + emp + "', 'V1', 'CLT', '1')");
        // The V1 link goes to every worker of the entity, not only registro 1.
        sql("UPDATE TRABALHADOR SET VINCULO = 'V1' WHERE EMPRESA = '" + emp + "'");
        // AFAST.csv writes the leave's id, so the tests pass the reference code here to predict
        // it.
        sql("INSERT INTO MOVTOSEFIP (ID, EMPRESA, REGISTRO, DTINICIO, DTFIM, CAUSA, CODIGO_AFASTAMENTO, CODMOVSEFIP_SAIDA) VALUES (" + id
                + ", '" + emp + "', '1', '" + ano + "-" + mes + "-05', '" + ano + "-" + mes + "-20', '97', 1, 'P1')");
    }
}
