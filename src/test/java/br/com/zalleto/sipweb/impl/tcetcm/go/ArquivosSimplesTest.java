package br.com.zalleto.sipweb.impl.tcetcm.go;

import static br.com.zalleto.sipweb.TestDb.sql;
import static br.com.zalleto.sipweb.impl.tcetcm.go.TcmgoTestData.ler;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalleto.sip.business.impl.go.tcm.TcmgoFormatter;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoReferencia;
import br.com.zalleto.sip.persistence.vo.go.tcm.OrgaoTcmgo;
import br.com.zalleto.sipweb.SipwebContainer;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArquivosSimplesTest {

    private final TcmgoReferencia ref = new TcmgoReferencia(2024, 3, false);

    @Test
    void writesSystemInformationFile(@TempDir Path dir) throws Exception {
        SipwebContainer.<ArquivoInformacoesSistemaService>lookup(ArquivoInformacoesSistemaService.class).gerar(ref, dir);
        String f = ler(dir, "INF0324.txt");
        TcmgoFormatter fm = new TcmgoFormatter();
        assertTrue(f.startsWith("10" + fm.text("SIPWEB", 60) + fm.text("202403", 60)));
        assertTrue(f.endsWith("99000001"));
    }

    @Test
    void writesMunicipalityIdentificationFile(@TempDir Path dir) throws Exception {
        TcmgoTestData.entidade("F12", "74");
        SipwebContainer.<ArquivoIdentificacaoMunicipioService>lookup(ArquivoIdentificacaoMunicipioService.class)
                .gerar(ref, dir, new OrgaoTcmgo("74", "F12"));
        TcmgoFormatter f = new TcmgoFormatter();
        assertTrue(ler(dir, "IDE0324.txt").startsWith("10" + f.text("5208707", 60) + f.text("74", 60) + f.text("02", 60) + "000001"));
    }

    @Test
    void copiesPayrollCommitmentsFile(@TempDir Path dir) throws Exception {
        sql("MERGE INTO EMPRESA e USING RDB$DATABASE ON e.CODIGO = '001' WHEN NOT MATCHED THEN INSERT (CODIGO, NOME) VALUES ('001', 'Entidade 001')");
        sql("UPDATE EMPRESA SET IDENTIFICADOR = '99.888.777/0001-66' WHERE CODIGO = '001' AND IDENTIFICADOR IS NULL");
        SipwebContainer.<ArquivoEmpenhoFolhaService>lookup(ArquivoEmpenhoFolhaService.class).gerar(ref, "001", dir, new TcmgoFormatter());
        String efp = ler(dir, "EFP0324.txt");
        assertTrue(efp.startsWith("102001"));
        assertEquals(60, efp.split("\n")[0].length());
        assertFalse(Files.exists(dir.resolve("RPPS037410.doc")));
    }
}
