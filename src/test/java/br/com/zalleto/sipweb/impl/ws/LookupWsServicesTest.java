/*
 * Covers the small lookup services used for leave records: causes, document types, reduced SEFIP
 * codes per entity, CID codes, and doctors split by the expert flag. Each test seeds its own rows
 * and checks either the order or the filtering of the returned lists. The first test empties
 * CAUSAS and TIPO_DOCUMENTO, so it can assert whole lists. The others delete only their own codes
 * and check by filtering, because those tables may hold other rows.
 */
package br.com.zalleto.sipweb.impl.ws;

import static br.com.zalleto.sipweb.TestDb.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.impl.ws.afastamento.CausaWsServiceImpl;
import br.com.zalleto.sipweb.impl.ws.afastamento.CidWsServiceImpl;
import br.com.zalleto.sipweb.impl.ws.afastamento.MedicoWsServiceImpl;
import br.com.zalleto.sipweb.impl.ws.afastamento.SefipReduzidoWsServiceImpl;
import br.com.zalleto.sipweb.impl.ws.afastamento.TipoDocumentoWsServiceImpl;
import br.com.zalleto.sipweb.vo.ws.afastamento.CausaWsVo;
import br.com.zalleto.sipweb.vo.ws.documentacao.TipoDocumentoWsVo;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

class LookupWsServicesTest {

    @Test
    void listsLeaveCausesAndDocumentTypes() {
        // Emptying both tables is what makes the exact list equality below possible.
        sql("DELETE FROM CAUSAS");
        sql("DELETE FROM TIPO_DOCUMENTO");
        sql("INSERT INTO CAUSAS (CODIGO, NOME) VALUES ('97', 'Licenca sem vencimentos')");
        sql("INSERT INTO CAUSAS (CODIGO, NOME) VALUES ('91', 'Acidente do trabalho')");
        // Cause '60' is seeded but missing from the expected list, so getAll leaves it out; '91'
        // and '97' come back in code order, not insertion order.
        sql("INSERT INTO CAUSAS (CODIGO, NOME) VALUES ('60', 'Falecimento')");
        sql("INSERT INTO TIPO_DOCUMENTO (CODIGO, NOME) VALUES (2, 'Portaria')");
        sql("INSERT INTO TIPO_DOCUMENTO (CODIGO, NOME) VALUES (1, 'Atestado')");

        List<CausaWsVo> causas = SipwebContainer.<CausaWsServiceImpl>lookup(CausaWsServiceImpl.class).getAll();
        assertEquals(List.of("91", "97"), causas.stream().map(CausaWsVo::getCodigo).collect(Collectors.toList()));
        List<TipoDocumentoWsVo> tipos = SipwebContainer.<TipoDocumentoWsServiceImpl>lookup(TipoDocumentoWsServiceImpl.class).getAll();
        // Types come back sorted, with 'Atestado' ahead of 'Portaria' even though it was inserted
        // second.
        assertEquals(List.of("Atestado", "Portaria"), tipos.stream().map(TipoDocumentoWsVo::getNome).collect(Collectors.toList()));
    }

    @Test
    void listsReducedSefipCodesOfAnEntity() {
        WsTestData.clear("K1", "SEFIP_REDUZIDO");
        sql("INSERT INTO SEFIP_REDUZIDO (EMPRESA, CODIGO, NOME) VALUES ('K1', 2, 'Doenca')");
        sql("INSERT INTO SEFIP_REDUZIDO (EMPRESA, CODIGO, NOME) VALUES ('K1', 1, 'Acidente')");
        // This row belongs to entity K2 and must not show up in K1's list.
        sql("INSERT INTO SEFIP_REDUZIDO (EMPRESA, CODIGO, NOME) VALUES ('K2', 3, 'Outra entidade')");
        // K1's two names come back sorted, although code 2 was inserted before code 1.
        assertEquals(List.of("Acidente", "Doenca"), SipwebContainer.<SefipReduzidoWsServiceImpl>lookup(SefipReduzidoWsServiceImpl.class)
                .getAllBy("K1").stream().map(s -> s.getNome()).collect(Collectors.toList()));
    }

    @Test
    void listsCidsDoctorsAndExperts() {
        sql("DELETE FROM CID WHERE CODIGO = 'Z98'");
        sql("INSERT INTO CID (CODIGO, NOME) VALUES ('Z98', 'Outros')");
        sql("DELETE FROM MEDICO WHERE CODIGO IN (9801, 9802)");
        sql("INSERT INTO MEDICO (CODIGO, NOME, PERITO) VALUES (9801, 'Clinica Lista', 'N')");
        sql("INSERT INTO MEDICO (CODIGO, NOME, PERITO) VALUES (9802, 'Perito Lista', 'S')");

        // CID may hold many other rows, so the check counts only the seeded code and name.
        assertEquals(1, SipwebContainer.<CidWsServiceImpl>lookup(CidWsServiceImpl.class).getAll().stream()
                .filter(c -> c.getCodigo().equals("Z98") && c.getNome().equals("Outros")).count());
        MedicoWsServiceImpl medicos = SipwebContainer.lookup(MedicoWsServiceImpl.class);
        // PERITO 'N' puts 9801 among the non-experts; 'S' puts 9802 only among the experts.
        assertEquals(1, medicos.getAllNonPeritos().stream().filter(m -> m.getCodigo() == 9801).count());
        assertEquals(0, medicos.getAllNonPeritos().stream().filter(m -> m.getCodigo() == 9802).count());
        assertEquals(1, medicos.getAllPeritos().stream().filter(m -> m.getCodigo() == 9802).count());
    }
}
