/*
 * Produces the monthly payroll commitment (empenho) text file for one entity. gerar asks the SCPI
 * web service to run a SQL query and parses the JSON answer into NotaEmpenho records. It then
 * writes one fixed-width line per record plus a trailer line to a file named EFP, followed by the
 * month, the short year and .txt. If the service call fails or the answer is empty, the same file
 * name is filled instead by copying bundled classpath resources. The injected configuration
 * service supplies the service address, and the entity service is consulted only on that fallback
 * path.
 */
package br.com.zalleto.sipweb.impl.tcetcm.go;

import br.com.zalleto.sip.business.api.CadastroEntidadeService;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoFormatter;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoReferencia;
import br.com.zalleto.sip.persistence.enums.admin.TipoWsScpi;
import br.com.zalleto.sipweb.impl.admin.ScpiWsConfigService;
import br.com.zalleto.sipweb.impl.scpi.ws.IsvSCPIserviceStub;
import br.com.zalleto.sipweb.vo.go.tcetcm.NotaEmpenho;
import br.com.zalleto.sipweb.vo.go.tcetcm.NotaEmpenhoTypeAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.RemoteException;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.axis2.AxisFault;
import org.apache.axis2.client.Options;
import org.apache.commons.io.FileUtils;

@Stateless
@TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
public class ArquivoEmpenhoFolhaService {

    @EJB
    private ScpiWsConfigService scpiWsConfigService;
    @EJB
    private CadastroEntidadeService entidadeService;
    /**
     * Layout de notas de empenho.
     */
    private final int TAMANHO_COLUNA_COD_PROGRAMA = 4;
    private final int TAMANHO_COLUNA_COD_ORGAO = 2;
    private final int TAMANHO_COLUNA_COD_UNIDADE_ORCMENTARIA = 2;
    private final int TAMANHO_COLUNA_COD_FUNCAO = 2;
    private final int TAMANHO_COLUNA_COD_SUBFUNCAO = 3;
    private final int TAMANHO_COLUNA_NATUREZA_ACAO = 1;
    private final int TAMANHO_COLUNA_NRO_SEQUENCIAL_PROJETO_ATIVIDADE = 3;
    private final int TAMANHO_COLUNA_ELEMENTO_DESPESA = 6;
    private final int TAMANHO_COLUNA_SUBELEMENTO_DESPESA = 2;
    private final int TAMANHO_COLUNA_NR_EMPENHO = 6;
    private final int TAMANHO_COLUNA_DT_EMPENHO = 8;
    private final int TAMANHO_COLUNA_VALOR_TOTAL_EMPENHO = 13;
    private final int TAMANHO_COLUNA_NRO_SEQUENCIAL = 6;

    /**
     * The web service is called first, and its result, which may be null, decides which branch
     * escreverNotasEmpenho takes.
     */
    public void gerar(TcmgoReferencia referencia, String entidade, Path orgaoDirectory, TcmgoFormatter formatter) throws IOException {
        escreverNotasEmpenho(orgaoDirectory, referencia, findNotasEmpenhoInWs(referencia, entidade), formatter);
    }

    /**
     * A null lote means the service gave nothing usable. An empty but non-null array still takes
     * the writing branch and produces a file holding only the trailer.
     */
    private void escreverNotasEmpenho(Path orgaoDirectory, TcmgoReferencia referencia, NotaEmpenho[] lote, TcmgoFormatter formatter) throws IOException {
        if (lote == null) {
            copyTempFilesForTests(orgaoDirectory, referencia);
        } else {
            // The counter starts at 1 and goes up after each detail line. With three notes the
            // lines carry 1, 2 and 3, and the trailer then carries 4, one more than the detail
            // count.
            int sequencial = 1;
            final File arquivo = Paths.get(orgaoDirectory.toString(), String.format("EFP%s%s.txt", referencia.getMes(), referencia.getAnoReduzido())).toFile();
            try (final BufferedWriter writer = new BufferedWriter(new FileWriter(arquivo))) {
                for (NotaEmpenho notaEmpenho : lote) {
                    escreverNotaEmpenho(notaEmpenho, writer, formatter, sequencial++);
                }
                // Trailer layout: the code 99, a 52-position text field, then the six-digit
                // counter. No line break is written after it, and closing the writer in
                // try-with-resources flushes it.
                final String FINAL_ARQUIVO = "99";
                writer.write(FINAL_ARQUIVO);
                writer.write(formatter.text("", 52));
                writer.write(formatter.number(sequencial, 6));
            }
        }
    }

    /**
     * Each detail line is record type 10 followed by the note's fields in a fixed order. Most
     * fields are zero-padded numbers with the width given as the second argument, and each line
     * ends with a newline and a flush. Changing any width or the field order shifts every column
     * after it.
     */
    private void escreverNotaEmpenho(NotaEmpenho notaEmpenho, BufferedWriter writer, TcmgoFormatter formatter, int sequencial) throws IOException {
        final String TIPO_REGISTRO = "10";
        writer.write(TIPO_REGISTRO);
        writer.write(formatter.number(notaEmpenho.getCodPrograma(), 4));
        writer.write(formatter.number(notaEmpenho.getCodOrgao(), 2));
        writer.write(formatter.number(notaEmpenho.getCodUnidade(), 2));
        writer.write(formatter.number(notaEmpenho.getCodFuncao(), 2));
        writer.write(formatter.number(notaEmpenho.getCodSubFuncao(), 3));
        writer.write(formatter.number(notaEmpenho.getNaturezaAcao(), 1));
        writer.write(formatter.number(notaEmpenho.getNumeroSequencialProjetoAtividade(), 3));
        writer.write(formatter.number(notaEmpenho.getElementoDespesa(), 6));
        writer.write(formatter.number(notaEmpenho.getSubElementoDespesa(), 2));
        writer.write(formatter.number(notaEmpenho.getNumeroEmpenho(), 6));
        writer.write(formatter.date(notaEmpenho.getDataEmpenho()));
        writer.write(formatter.money(notaEmpenho.getValorTotalEmpenho(), 13));
        writer.write(formatter.number(sequencial, 6));
        writer.newLine();
        writer.flush();
    }

    /**
     * Any AxisFault or RemoteException is printed and swallowed, so every failure, like an empty
     * answer, ends in a null return.
     */
    private NotaEmpenho[] findNotasEmpenhoInWs(TcmgoReferencia referencia, String entidade) {
        try {
            Options options = new Options();
            // Turns off HTTP chunked transfer encoding for the request made through this stub's
            // service client.
            options.setProperty("__CHUNKED__", "false");
            IsvSCPIserviceStub stub = new IsvSCPIserviceStub(
                    scpiWsConfigService.findEnderecoByTipo(TipoWsScpi.ISVSCPI));
            stub._getServiceClient().setOverrideOptions(options);
            IsvSCPIserviceStub.SQLJSON sqljson = new IsvSCPIserviceStub.SQLJSON();
            sqljson.setExercicio(referencia.getAno());
            sqljson.setVSQL(getSql(referencia, entidade));
            String json = stub.sQLJSON(sqljson).get_return();

            // The answer must have more than one character to be parsed. A single-character reply
            // is treated like no data and leads to the fallback.
            final int VAZIO = 1;
            if (json != null && json.length() > VAZIO) {
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(NotaEmpenho.class, new NotaEmpenhoTypeAdapter());
                gsonBuilder.setPrettyPrinting();
                Gson gson = gsonBuilder.create();
                NotaEmpenho[] lote = gson.fromJson(json, NotaEmpenho[].class);
                return lote;
            }
        } catch (AxisFault axisFault) {
            axisFault.printStackTrace();
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
        }
        return null;
    }

    /**
     * Monta a consulta enviada ao web service do SCPI.
     */
    private String getSql(TcmgoReferencia referencia, String entidade) {
        // Column aliases are the names the JSON rows carry back. ElementoDespesa joins four
        // columns into one string, while NaturezaAcao and the sequence number are taken from
        // positions 1 and 2 to 4 of projativ. Rows are ordered by empenho number, so the file's
        // sequence numbers follow that order.
        String sql = "SELECT "
                + "       b.programa                         AS CodPrograma                 , "
                + "        c.codaudesp                        AS Codorgao                    , "
                + "        d.codaudesp                        AS CodUnidade                  , "
                + "        b.funcao                           AS CodFuncao                   , "
                + "        b.subfuncao                        AS CodSubfuncao                , "
                + "        substring(b.projativ FROM 1 FOR 1) AS NaturezaAcao                , "
                + "        substring(b.projativ FROM 2 FOR 3) AS nrSequencialProjetoAtividade, "
                + "        a.categoria                 ||a.grupo                 ||a.modalidade                 ||a.elemento AS ElementoDespesa   , "
                + "        a.desdobro           AS SubelementoDespesa, "
                + "        a.Nempg              AS NroEmpenho        , "
                + "        a.datae              AS DtEmpenho         , "
                + "        a.vadem              AS ValorTotalEmpenho "
                + "FROM "
                + "        despes a "
                + "INNER JOIN "
                + "        desdis b "
                + "ON "
                + "        b.ficha = a.ficha "
                + "INNER JOIN "
                + "        tabempresa c "
                + "ON "
                + "        c.empresa = b.empresa "
                + "INNER JOIN "
                + "        tabunidade d "
                + "ON "
                + "        d.codlo = b.codlo "
                + "WHERE "
                + "        a.reffolha                = :referencia AND "
                + "    b.extra                   = 'N' AND "
                + "    a.empresafolha            = :entidade AND "
                + "    a.folha_ctrl_id IS NOT NULL AND "
                + "    a.vadem                   > 0 AND "
                + "    a.reforco           IS NULL "
                + "ORDER BY "
                + "        a.nempg ";
        // The placeholders are replaced by text, not bound. Month M and year Y become the quoted
        // literal 'M/Y', and a null entidade becomes the text null inside quotes.
        sql = sql.replace(":referencia", "'" + referencia.getMes() + "/" + referencia.getAno() + "'");
        // aspas simples duplicadas para não quebrar o literal SQL
        sql = sql.replace(":entidade", "'" + String.valueOf(entidade).replace("'", "''") + "'");
        return sql;
    }

    /**
     * Copies the bundled files: the fallback when the SCPI service gives nothing.
     */
    private void copyTempFilesForTests(Path orgaoDirectory, TcmgoReferencia referencia) throws IOException {
        // The extra .doc resource is copied only when entity 001's identifier equals the fixed
        // string compared here. The EFP resource is always copied.
        final ClassLoader classLoader = this.getClass().getClassLoader();
        if (entidadeService.getEntidade001().getIdentificador().equals("01.105.329/0001-80")) {
            InputStream resourceAsStream = classLoader.getResourceAsStream("tcmgo/RPPS037410.doc");
            File file = new File(orgaoDirectory.toFile(), "RPPS037410.doc");
            FileUtils.copyInputStreamToFile(resourceAsStream, file);
        }
        InputStream efpStream = classLoader.getResourceAsStream("tcmgo/efp0117.txt");
        // Uses the same name pattern as the normal path, so later steps find the EFP file
        // whichever branch produced it.
        File efpFile = new File(orgaoDirectory.toFile(), String.format("EFP%s%s.txt", referencia.getMes(), referencia.getAnoReduzido()));
        FileUtils.copyInputStreamToFile(efpStream, efpFile);
    }

}
