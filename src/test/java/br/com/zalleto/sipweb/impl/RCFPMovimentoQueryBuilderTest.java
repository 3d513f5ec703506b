/*
 * Checks that RCFPMovimentoQueryBuilder sums payroll events per entity, year, month and reference
 * type, both from plain movements and from apportioned ones. The test seeds one payslip through
 * ReportsTestData.holerite, adds one apportionment row for division D1, then builds its own
 * EntityManagerFactory over a Firebird data source and hands an EntityManager to the builder. The
 * same builder instance is reused, so the filters set at construction still apply when
 * apportionment and grouping are switched on later.
 */
package br.com.zalleto.sipweb.impl;

import static br.com.zalleto.sipweb.TestDb.sql;
import static br.com.zalleto.sipweb.impl.ReportsTestData.holerite;
import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.zalleto.sip.persistence.entity.ReferenciaTipo;
import br.com.zalleto.sipweb.util.RCFPMovimentoQueryBuilder;
import br.com.zalleto.sipweb.vo.ResumoContabilFolhaPagamentoMovimentoVo;
import br.com.zalleto.sipweb.vo.ResumoContabilFolhaPagamentoVo;
import java.util.List;
import java.util.Map;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import org.firebirdsql.ds.FBSimpleDataSource;
import org.junit.jupiter.api.Test;

class RCFPMovimentoQueryBuilderTest {

    @Test
    @SuppressWarnings("unchecked")
    void sumsEventsPlainAndApportionedByGroup() {
        holerite("R01", 401);
        // The base row ties worker "1" of reference 401 to division D1, which is the division the
        // grouped query filters on further down.
        sql("INSERT INTO BASES_RATEIO (ID, EMPRESA, REGISTRO, REFERENCIA, DEPDESPESA, DIVISAO) VALUES (401, 'R01', '1', 401, '8', 'D1')");
        // Half of the 3000 salary is apportioned: event 001 with 1500 and 15 days, so the grouped
        // total can be told apart from the plain one.
        sql("INSERT INTO MOVIMENTO_RATEIO (ID, EMPRESA, REGISTRO, REFERENCIA, DEPDESPESA, EVENTO, QTDE, VALOR, NATUREZA, CLASSIFICACAO) VALUES (401, 'R01', '1', 401, '8', '001', 15, 1500, 'P', '01')");
        FBSimpleDataSource ds = new FBSimpleDataSource();
        // Strips the JDBC scheme and any query string from the configured URL, leaving the bare
        // database path that FBSimpleDataSource expects.
        ds.setDatabaseName(System.getProperty("sipweb.db.url").replace("jdbc:firebirdsql:", "").replaceAll("\\?.*", ""));
        ds.setUser("SIPWEB");
        ds.setPassword("sipweb");
        // Overrides the unit's transaction type and data source, so the builder runs on a factory
        // the test owns instead of one managed by the container.
        EntityManagerFactory emf = Persistence.createEntityManagerFactory("sipwebPU",
                Map.of("javax.persistence.transactionType", "RESOURCE_LOCAL", "javax.persistence.jtaDataSource", ds));
        try {
            EntityManager em = emf.createEntityManager();
            RCFPMovimentoQueryBuilder b = new RCFPMovimentoQueryBuilder(em).entidadeCodigo("R01").ano("2024").mes("03")
                    .referenciasTipos(new ReferenciaTipo[]{ReferenciaTipo.FOLHA_MENSAL});
            List<ResumoContabilFolhaPagamentoMovimentoVo> proventos = b.buildProventos().getResultList();
            // The first proventos row is the plain salary of event 001 seeded by holerite: 3000.
            assertEquals(3000.0, proventos.get(0).getValor());
            List<ResumoContabilFolhaPagamentoMovimentoVo> descontos = b.buildDescontos().getResultList();
            // The only discount seeded by holerite is event 500.
            assertEquals("500", descontos.get(0).getEventoCodigo());

            ResumoContabilFolhaPagamentoVo grupo = new ResumoContabilFolhaPagamentoVo();
            grupo.setDivisaoCodigo("D1");
            // These setters change the shared builder, so they must run before
            // buildProventos(true); rcfp passes the group whose division code is D1.
            b.rateio(true).groupBy(new String[]{"divisao"}).rcfp(grupo);
            // With apportionment on and grouped by division, only the MOVIMENTO_RATEIO row counts,
            // giving 1500 instead of 3000.
            assertEquals(1500.0, ((List<ResumoContabilFolhaPagamentoMovimentoVo>) b.buildProventos(true).getResultList()).get(0).getValor());
        } finally {
            // Closing the factory in finally releases its connections even when an assertion
            // fails.
            emf.close();
        }
    }
}
