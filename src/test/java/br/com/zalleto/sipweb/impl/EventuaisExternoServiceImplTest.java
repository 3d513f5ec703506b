/*
 * Exercises the external eventuals service, through which entries such as overtime or absences are
 * recorded per worker. Entries are checked for duplicates, listed, reported as PDF and then
 * approved or rejected. The seed helper builds everything an entry refers to: the worker, job,
 * bond, division, unit, the two events and user 14 as the recorded author. The first test uses
 * entity D14 with a unit and follows one entry from save to delete. The second uses D15 without a
 * unit, and its assertions show approved entries landing in FALTAS, EVENTO_FOLHA_COMPLEMENTAR or
 * EVENTUAIS, depending on event and reference type.
 */
package br.com.zalleto.sipweb.impl;

import static br.com.zalleto.sipweb.TestDb.sql;
import static br.com.zalleto.sipweb.impl.PontoTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.Divisao;
import br.com.zalleto.sip.persistence.entity.EventoPK;
import br.com.zalleto.sip.persistence.entity.EventuaisExterno;
import br.com.zalleto.sip.persistence.entity.ReferenciaTipo;
import br.com.zalleto.sip.persistence.entity.SituacaoEventuaisExternos;
import br.com.zalleto.sip.persistence.entity.TipoLancamentoEventuaisExterno;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.entity.Usuario;
import br.com.zalleto.sip.persistence.enums.geral.OrdemConsulta;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.TestDb;
import br.com.zalleto.sipweb.api.EventuaisExternoService;
import br.com.zalleto.sipweb.api.FaltasService;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import org.junit.jupiter.api.Test;

class EventuaisExternoServiceImplTest {

    private static EventuaisExternoService service() {
        return SipwebContainer.lookup(EventuaisExternoServiceImpl.class);
    }

    /** Worker 1 of the entity, cargo C1, vinculo V1, division and subdivision 1, unit U+empresa; event 80 (payroll) and 70 (absence). */
    private static void seed(String empresa, String registro, boolean comUnidade) {
        PontoTestData.trabalhador(empresa, registro, null, "N");
        // UPDATE OR INSERT ... MATCHING updates the row with the same key or inserts it, so
        // seeding shared rows again does not fail on duplicates.
        sql("UPDATE OR INSERT INTO CARGOS (EMPRESA, CODIGO, NOME) VALUES (?, 'C1', 'AGENTE ADMINISTRATIVO') MATCHING (EMPRESA, CODIGO)", empresa);
        sql("UPDATE OR INSERT INTO VINCULO (EMPRESA, CODIGO, NOME) VALUES (?, 'V1', 'Efetivo') MATCHING (EMPRESA, CODIGO)", empresa);
        sql("UPDATE OR INSERT INTO DIVISAO (EMPRESA, CODIGO, NOME) VALUES (?, '1', 'Obras') MATCHING (EMPRESA, CODIGO)", empresa);
        // The unit's ANO is taken from the clock at run time. Its department code 0201 is what the
        // unit search below matches.
        sql("UPDATE OR INSERT INTO UNIDADE (CODIGO, NOMEUNIDADE, ANO, DEPARTAMENTO_DESPESA, RESPONSAVEL_ENTIDADE) VALUES (?, 'Saúde', ?, '0201', ?) MATCHING (CODIGO)",
                "U" + empresa, Calendar.getInstance().get(Calendar.YEAR), empresa);
        sql("UPDATE OR INSERT INTO EVENTOS (EMPRESA, CODIGO, NOME, CLASSIFICACAO) VALUES (?, '80', 'Hora extra', '01') MATCHING (EMPRESA, CODIGO)", empresa);
        sql("UPDATE OR INSERT INTO EVENTOS (EMPRESA, CODIGO, NOME, CLASSIFICACAO) VALUES (?, '70', 'Falta', '07') MATCHING (EMPRESA, CODIGO)", empresa);
        sql("UPDATE OR INSERT INTO USUARIOS (CODIGO, LOGIN, NOME) VALUES (14, 'rh', 'RH') MATCHING (CODIGO)");
        // Links the worker to the seeded job, bond and division and gives it 8 effective hours.
        // DEPDESPESA points to the unit only when comUnidade is true and is null otherwise.
        sql("UPDATE TRABALHADOR SET CARGOATUAL = 'C1', VINCULO = 'V1', DIVISAO = '1', HORAS_EFETIVAS = 8, DEPDESPESA = ? WHERE EMPRESA = ? AND REGISTRO = ?",
                comUnidade ? "U" + empresa : null, empresa, registro);
    }

    /**
     * Builds an unsaved entry with a fixed observation and user 14 as author. The observation text
     * is what the reports are later searched for.
     */
    private static EventuaisExterno eventual(String empresa, String registro, String evento, Date data, double valor,
            TipoLancamentoEventuaisExterno tipo, ReferenciaTipo referencia) {
        EventuaisExterno e = new EventuaisExterno();
        e.setEntidadeCodigo(empresa);
        e.setRegistro(registro);
        e.setEventoCodigo(evento);
        e.setData(data);
        e.setValor(valor);
        e.setObservacao("FALTOU SEM AVISO");
        e.setTipoLancamento(tipo);
        e.setReferenciaTipo(referencia);
        Usuario u = new Usuario();
        u.setCodigo(14);
        e.setUsuario(u);
        return e;
    }

    @Test
    void eventualsAreSavedListedCheckedAndDeleted() throws Exception {
        EventuaisExternoService service = service();
        seed("D14", "1401", true);
        TrabalhadorPK pk = new TrabalhadorPK("D14", "1401");
        EventuaisExterno e = eventual("D14", "1401", "80", date("10/03/2026"), 10, TipoLancamentoEventuaisExterno.VALOR, ReferenciaTipo.FOLHA_MENSAL);
        service.salvarEventual(e);
        // This entry is refused. It repeats the worker, event and month of the saved entry, and it
        // also gives 150 percent with no reference type.
        assertThrows(BusinessException.class, () -> service.salvarEventual(
                eventual("D14", "1401", "80", date("10/03/2026"), 150, TipoLancamentoEventuaisExterno.PORCENTAGEM, null)));

        assertEquals("Hora extra", service.getEventuaisByTrabalhadorReferencia(pk, "03/2026").get(0).getEvento());
        // A null id checks against every stored entry and finds the saved one. Passing the saved
        // entry's own id excludes it, so an entry being edited is not taken for a duplicate of
        // itself.
        assertTrue(service.isEventoDuplicado(null, pk, new EventoPK("D14", "80"), 3, 2026));
        assertFalse(service.isEventoDuplicado(e.getId(), pk, new EventoPK("D14", "80"), 3, 2026));
        assertEquals(10.0, service.getEventualExternoByCodigo(e.getId()).getValor());

        Trabalhador t = new Trabalhador();
        t.setTrabalhadorPK(pk);
        // The name search matches a fragment inside the name: "bra" finds "Obras".
        List<Divisao> divisoes = service.getDivicoesByNome("D14", "bra");
        assertEquals(1, divisoes.size());
        // The combined searches accept either the name or the code, so "Obras" and "1" both find
        // division 1.
        assertEquals(1, service.getDivisoesByNomeOrCodigo("D14", "Obras").size());
        assertEquals(1, service.getDivisoesByNomeOrCodigo("D14", "1").size());
        // Units are found by DEPARTAMENTO_DESPESA "0201" as well as by a part of the name, "Saú".
        assertEquals(1, service.getUnidadesByEntidadeDepdespesaNome("D14", "0201").size());
        assertEquals(1, service.getUnidadesByEntidadeDepdespesaNome("D14", "Saú").size());
        // The fragment "u" finds a subdivision named "Sub" for D14. The combined search below
        // finds it by code "1" and by name.
        assertEquals("Sub", service.getSubdivicoesByNome("D14", "u").get(0).getNome());
        assertEquals(1, service.getSubdivisoesByNomeOrCodigo("D14", "1").size());
        assertEquals(1, service.getSubdivisoesByNomeOrCodigo("D14", "Sub").size());
        // The PDF is turned into text. "10,00" is the value 10 in Brazilian number format,
        // "ADMINISTRATIVO" comes from the job name and "AVISO" from the observation.
        String pdf = ReportsTestData.text(service.getRelatorioEventuaisExternos(t, divisoes, date("01/03/2026"), date("31/03/2026"), 14, null));
        assertTrue(pdf.contains("Trab 1401") && pdf.contains("Hora extra") && pdf.contains("10,00")
                && pdf.contains("ADMINISTRATIVO") && pdf.contains("AVISO"), pdf);
        // This overload reports a given list of entries instead of selecting them by divisions and
        // user.
        pdf = ReportsTestData.text(service.getRelatorioEventuaisExternos(t, date("01/03/2026"), date("31/03/2026"),
                service.getEventuaisByTrabalhadorReferencia(pk, "03/2026"), true));
        assertTrue(pdf.contains("Trab 1401") && pdf.contains("Hora extra"), pdf);

        service.excluirEventual(e.getId());
        // Once deleted, the id is unknown, and a second delete is refused.
        assertThrows(BusinessException.class, () -> service.excluirEventual(e.getId()));
    }

    @Test
    void homologationPostsAbsenceComplementaryEventAndEventual() throws Exception {
        EventuaisExternoService service = service();
        seed("D15", "1501", false);
        // Four entries for May 2031: an absence of 4.30 hours and a complementary-payroll quantity
        // of 2 on the 6th, a monthly quantity of 3 on the 7th and a monthly value of 5 on the 8th.
        Date dia = date("06/05/2031");
        service.salvarEventual(eventual("D15", "1501", "70", dia, 4.30, TipoLancamentoEventuaisExterno.HORA, ReferenciaTipo.FOLHA_MENSAL));
        service.salvarEventual(eventual("D15", "1501", "80", dia, 2, TipoLancamentoEventuaisExterno.QUANTIDADE, ReferenciaTipo.FOLHA_COMPLEMENTAR));
        service.salvarEventual(eventual("D15", "1501", "80", date("07/05/2031"), 3, TipoLancamentoEventuaisExterno.QUANTIDADE, ReferenciaTipo.FOLHA_MENSAL));
        service.salvarEventual(eventual("D15", "1501", "80", date("08/05/2031"), 5, TipoLancamentoEventuaisExterno.VALOR, ReferenciaTipo.FOLHA_MENSAL));
        Date ini = date("01/05/2031");
        Date fim = date("31/05/2031");
        SituacaoEventuaisExternos aguardando = SituacaoEventuaisExternos.AGUARDANDO;
        assertEquals(4, service.getEventuaisExternosCount(ini, fim, null, null, null, aguardando, null, OrdemConsulta.DATA));
        // Ordered by date, the two entries of the 6th and the one of the 7th take positions 0 to
        // 2, and the value entry of the 8th is last.
        List<EventuaisExterno> fila = service.getEventuaisExternos(0, 10, ini, fim, null, null, null, aguardando, null, OrdemConsulta.DATA);

        Usuario rh = new Usuario();
        rh.setCodigo(14);
        // The first three are approved and the value entry of the 8th is rejected, giving the
        // counts of 3 and 1 below.
        service.homologar(fila.subList(0, 3), rh);
        service.rejeitar(fila.subList(3, 4), rh);
        assertEquals(3, service.getEventuaisExternosCount(ini, fim, null, null, null, SituacaoEventuaisExternos.APROVADO, null, null));
        assertEquals(1, service.getEventuaisExternosCount(ini, fim, null, null, null, SituacaoEventuaisExternos.REJEITADO, null, null));
        FaltasService faltas = SipwebContainer.lookup(FaltasServiceImpl.class);
        // The approved absence now shows up as one absence for May 2031 in the absences service.
        assertEquals(1, faltas.contarQuantidadeFaltas(new TrabalhadorPK("D15", "1501"), "2031", "05"));
        // The asserted numbers match the posted quantities: 2 from the complementary-payroll item
        // and 3 from the monthly quantity item.
        assertEquals(2, TestDb.count("SELECT QUANTIDADE FROM EVENTO_FOLHA_COMPLEMENTAR WHERE EMPRESA = 'D15' AND REGISTRO = '1501'"));
        assertEquals(3, TestDb.count("SELECT QUANTIDADE FROM EVENTUAIS WHERE EMPRESA = 'D15' AND REGISTRO = '1501'"));
        // Approval locks an entry against deletion, with this exact message.
        BusinessException aprovado = assertThrows(BusinessException.class, () -> service.excluirEventual(fila.get(0).getId()));
        assertEquals("Impossível excluir um eventual aprovado.", aprovado.getMessage());
        EventuaisExterno falta = fila.stream().filter(e -> e.getEvento().isFalta()).findFirst().get();
        // The HORA value 4.30 is shown as "4:30". On the 8-hour day set in seed, 4.5 hours is
        // 0.5625 of a day, which is asserted as 0.56.
        assertEquals("4:30", service.createFalta(falta, 6, 2031).getHorasLancamento());
        assertEquals(0.56, service.createFalta(falta, 6, 2031).getDias());

        Trabalhador t = new Trabalhador();
        t.setTrabalhadorPK(new TrabalhadorPK("D15", "1501"));
        // The homologation report covers all of May in alphabetical order with no other filters,
        // and it contains both events and the observation.
        String pdf = ReportsTestData.text(service.getRelatorioEventuaisExternosHomologacao(t, ini, fim, null, null, null, null, null, OrdemConsulta.ALFABÉTICA));
        assertTrue(pdf.contains("Trab 1501") && pdf.contains("Falta") && pdf.contains("Hora extra") && pdf.contains("1501")
                && pdf.contains("ADMINISTRATIVO") && pdf.contains("AVISO"), pdf);
    }
}
