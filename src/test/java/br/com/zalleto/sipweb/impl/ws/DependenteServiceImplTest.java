/*
 * Checks that the dependant service reads the DEPENDENTES rows of one worker key and returns them
 * in two shapes. The full shape decodes kinship, the income-tax flag, age and address; the short
 * web-service shape carries name, sex and CPF. Two workers of the same entity are seeded so that
 * the second worker's dependant shows the lookup filters by register as well as by entity.
 */
package br.com.zalleto.sipweb.impl.ws;

import static br.com.zalleto.sipweb.TestDb.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.api.ws.DependenteService;
import br.com.zalleto.sipweb.vo.ws.DependenteWsVo;
import br.com.zalleto.sipweb.vo.ws.pressem.DependenteVo;
import java.util.List;
import org.junit.jupiter.api.Test;

class DependenteServiceImplTest {

    @Test
    void listsDependantsOfAWorkerFullAndShort() {
        // Clearing this entity's rows first keeps a rerun from counting dependants left by an
        // earlier run.
        WsTestData.clear("H1", "TRABALHADOR", "DEPENDENTES");
        WsTestData.trabalhador("H1", "1", null, null, "1", "2020-01-01");
        WsTestData.trabalhador("H1", "2", null, null, "1", "2020-01-01");
        sql("INSERT INTO DEPENDENTES (EMPRESA, REGISTRO, ITEM, NOME, DTNASCIMENTO, PARENTESCO, SEXO, LOCAL_NASCIMENTO, LOCALNASCUF, "
                + "CPF, IRRF, CIDADE, UF, IDADE) VALUES ('H1', '1', 1, 'Bia', '2015-03-02', '2', 'F', 'Campinas', 'SP', '12345678909', 'S', 'Campinas', 'SP', 9)");
        // This row belongs to register 2 and has only the required columns; the list for register
        // 1 must still hold exactly one entry.
        sql("INSERT INTO DEPENDENTES (EMPRESA, REGISTRO, ITEM, NOME, PARENTESCO) VALUES ('H1', '2', 1, 'Outro', '1')");
        DependenteService service = SipwebContainer.lookup(DependenteServiceImpl.class);

        List<DependenteVo> full = service.findListBy(new TrabalhadorPK("H1", "1"));
        assertEquals(1, full.size());
        // Kinship code '2' comes back as its label, and 'S' in IRRF comes back as true.
        assertEquals("Filho(a)", full.get(0).getParentesco());
        assertEquals(true, full.get(0).getIrrf());
        assertEquals(Short.valueOf((short) 9), full.get(0).getIdade());
        assertEquals("Campinas", full.get(0).getEndereco().getCidade());

        DependenteWsVo curto = service.findListWsBy(new TrabalhadorPK("H1", "1")).get(0);
        assertEquals("Bia", curto.getNome());
        // In the short shape, sex 'F' is written out as the word rather than the code.
        assertEquals("Feminino", curto.getSexo());
        assertEquals("12345678909", curto.getCpf());
    }
}
