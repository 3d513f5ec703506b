/*
 * Records and reads a worker's web time punches (PontoWeb) and the change requests attached to
 * them. saveAlteracao finds or creates the punch of a given type on a given day, then persists a
 * pending change timed at an "HH:MM" hour on that day. findBatidasBy runs one native query over
 * every day of a monthly reference and turns it into one VO per day: six punch times, plus a
 * status per punch derived from counts of approved, rejected and pending changes. The remaining
 * methods are independent JPQL lookups of punches, shift swaps and a work schedule. The class
 * holds only injected collaborators, so calls need no particular order.
 */
package br.com.zalleto.sipweb.impl.trabalhador.pontoWeb;

import br.com.zalleto.sip.business.api.PontoWebAlteracaoService;
import br.com.zalleto.sip.business.api.PontoWebService;
import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.Jornada;
import br.com.zalleto.sip.persistence.entity.Ponto;
import br.com.zalleto.sip.persistence.entity.PontoTrocaTurno;
import br.com.zalleto.sip.persistence.entity.PontoWeb;
import br.com.zalleto.sip.persistence.entity.PontoWebAlteracao;
import br.com.zalleto.sip.persistence.entity.ReferenciaTipo;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.enums.PontoWebStatus;
import br.com.zalleto.sip.persistence.enums.PontoWebTipo;
import br.com.zalleto.sip.persistence.vo.ReferenciaMinVo;
import br.com.zalleto.sipweb.api.trabalhador.pontoWeb.PontoWebTrabalhadorService;
import br.com.zalleto.sipweb.vo.BatidaSipWebVo;
import br.com.zalleto.sipweb.vo.ReferenciaManutencaoBatidasVo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;

/**
 * With NOT_SUPPORTED, every method here runs outside a container transaction, and a caller's
 * transaction is suspended for the duration of the call.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class PontoWebTrabalhadorServiceImpl implements PontoWebTrabalhadorService {
    
    /**
     * Used directly only by the read methods; saveAlteracao writes through the two injected
     * services instead.
     */
    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;
    /**
     * Finds the punch record a change attaches to, and persists a placeholder one when none
     * exists.
     */
    @EJB
    private PontoWebService pontoWebService;
    /**
     * Supplies the responsible registration for a worker and persists the change linked to its
     * punch.
     */
    @EJB
    private PontoWebAlteracaoService pontoWebAlteracaoService;

    /**
     * horarioAlteracao is read by position: characters 0–1 give the hour and 3–4 give the minute,
     * so "08:30" becomes 08:30 on the punch's reference date. A string shorter than five
     * characters throws StringIndexOutOfBoundsException, and non-digits throw
     * NumberFormatException. The result is the instance returned by the alteration service's save.
     */
    @Override
    public PontoWebAlteracao saveAlteracao(PontoWebAlteracao novaAlteracao, Date dataBatida, TrabalhadorPK pkTrabalhador, PontoWebTipo tipoAlteracao, String horarioAlteracao) throws BusinessException{
            PontoWeb pontoWeb;
            try {
                // A missing punch is signalled only by NoResultException; any other exception from
                // findBy propagates to the caller.
                pontoWeb = pontoWebService.findBy(dataBatida, pkTrabalhador, tipoAlteracao.getId());
            } catch (NoResultException e) {
                // Builds a placeholder punch so a change can be attached even on a day with no
                // real punch of this type: zero coordinates, the loopback IP, and the worker's
                // registration and entity.
                pontoWeb = new PontoWeb();
                pontoWeb.setRegistro(pkTrabalhador.getRegistro());
                pontoWeb.setLongitude(0D);
                pontoWeb.setLatitude(0D);
                pontoWeb.setTipo(tipoAlteracao.getId());
                pontoWeb.setIp("127.0.0.1");
                pontoWeb.setDataReferencia(dataBatida);
                // Truncates the reference date to midnight, e.g. 14:37:12.500 on that day becomes
                // 00:00:00.000, so the placeholder carries no real clock time.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(pontoWeb.getDataReferencia());
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                pontoWeb.setDataHora(calendar.getTime());
                
                pontoWeb.setEntidadeCodigo(pkTrabalhador.getEntidade());
                // Reassigned because the returned persisted instance is the one the change must be
                // linked to below.
                pontoWeb = pontoWebService.save(pontoWeb);
            }
            // "P" is the status that findBatidasBy counts as pending in its 'P' subqueries.
            novaAlteracao.setStatus("P");
            // The time starts from the punch's dataReferencia, not from dataBatida; only the hour
            // and minute are replaced, so any seconds or milliseconds already in that date are
            // kept.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(pontoWeb.getDataReferencia());
            // Example: for "17:05", substring(0,2) is "17" and substring(3,5) is "05", which
            // parses to 5.
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(horarioAlteracao.substring(0, 2)));
            calendar.set(Calendar.MINUTE, Integer.parseInt(horarioAlteracao.substring(3, 5)));
            novaAlteracao.setDataHora(calendar.getTime());
            // The responsible registration is looked up from the worker key before saving, so it
            // is stored with the change.
            novaAlteracao.setRegistroResponsavel(pontoWebAlteracaoService.findRegistroResponsavelBy(pkTrabalhador));
            novaAlteracao = pontoWebAlteracaoService.save(novaAlteracao, pontoWeb);
            return novaAlteracao;
    }
 
    /**
     * Returns one VO per day of the worker's monthly reference for the given year and month. It
     * returns null, not an empty list, when the query finds no rows.
     */
    @Override
    public List<BatidaSipWebVo> findBatidasBy(TrabalhadorPK pkTrabalhador, ReferenciaManutencaoBatidasVo referencia) {
        // Result columns by index: 0 is the day, 1–6 are the punch times for types 1 to 6
        // (entry/exit alternating), and 7–24 are eighteen counts in groups of three (approved 'A',
        // rejected 'R', pending 'P') for those six punches in the same order. Each count subquery
        // matches change rows on the punch's NSR, so a day with no punch of that type yields a
        // count of 0. SP_REFERENCIA_DIAS expands the reference's first-to-last frequency day range
        // into one row per day, joined on 1 = 1.
        final String sql = "SELECT\n"
                + "        D.DIA       AS DATA_REFERENCIA,\n"
                + "        P1.DATAHORA AS ENTRADA1       ,\n"
                + "        P2.DATAHORA AS SAIDA1         ,\n"
                + "        P3.DATAHORA AS ENTRADA2       ,\n"
                + "        P4.DATAHORA AS SAIDA2         ,\n"
                + "        P5.DATAHORA AS ENTRADA3       ,\n"
                + "        P6.DATAHORA AS SAIDA3,\n"
                + "(select count(pwa1.ID) from PONTO_WEB_ALTERACAO pwa1 where pwa1.ID_PONTO_WEB = P1.NSR AND pwa1.STATUS = 'A') as qtdAprovadosEntrada1, "
                + "(select count(pwa2.ID) from PONTO_WEB_ALTERACAO pwa2 where pwa2.ID_PONTO_WEB = P1.NSR AND pwa2.STATUS = 'R') as qtdReprovadosEntrada1, "
                + "(select count(pwa3.ID) from PONTO_WEB_ALTERACAO pwa3 where pwa3.ID_PONTO_WEB = P1.NSR AND pwa3.STATUS = 'P') as qtdPendentesEntrada1, "
                
                + "(select count(pwa1.ID) from PONTO_WEB_ALTERACAO pwa1 where pwa1.ID_PONTO_WEB = P2.NSR AND pwa1.STATUS = 'A') as qtdAprovadosSaida1, "
                + "(select count(pwa2.ID) from PONTO_WEB_ALTERACAO pwa2 where pwa2.ID_PONTO_WEB = P2.NSR AND pwa2.STATUS = 'R') as qtdReprovadosSaida1, "
                + "(select count(pwa3.ID) from PONTO_WEB_ALTERACAO pwa3 where pwa3.ID_PONTO_WEB = P2.NSR AND pwa3.STATUS = 'P') as qtdPendentesSaida1, "
                
                + "(select count(pwa1.ID) from PONTO_WEB_ALTERACAO pwa1 where pwa1.ID_PONTO_WEB = P3.NSR AND pwa1.STATUS = 'A') as qtdAprovadosEntrada2, "
                + "(select count(pwa2.ID) from PONTO_WEB_ALTERACAO pwa2 where pwa2.ID_PONTO_WEB = P3.NSR AND pwa2.STATUS = 'R') as qtdReprovadosEntrada2, "
                + "(select count(pwa3.ID) from PONTO_WEB_ALTERACAO pwa3 where pwa3.ID_PONTO_WEB = P3.NSR AND pwa3.STATUS = 'P') as qtdPendentesEntrada2, "
                
                + "(select count(pwa1.ID) from PONTO_WEB_ALTERACAO pwa1 where pwa1.ID_PONTO_WEB = P4.NSR AND pwa1.STATUS = 'A') as qtdAprovadosSaida2, "
                + "(select count(pwa2.ID) from PONTO_WEB_ALTERACAO pwa2 where pwa2.ID_PONTO_WEB = P4.NSR AND pwa2.STATUS = 'R') as qtdReprovadosSaida2, "
                + "(select count(pwa3.ID) from PONTO_WEB_ALTERACAO pwa3 where pwa3.ID_PONTO_WEB = P4.NSR AND pwa3.STATUS = 'P') as qtdPendentesSaida2, "
                
                + "(select count(pwa1.ID) from PONTO_WEB_ALTERACAO pwa1 where pwa1.ID_PONTO_WEB = P5.NSR AND pwa1.STATUS = 'A') as qtdAprovadosEntrada3, "
                + "(select count(pwa2.ID) from PONTO_WEB_ALTERACAO pwa2 where pwa2.ID_PONTO_WEB = P5.NSR AND pwa2.STATUS = 'R') as qtdReprovadosEntrada3, "
                + "(select count(pwa3.ID) from PONTO_WEB_ALTERACAO pwa3 where pwa3.ID_PONTO_WEB = P5.NSR AND pwa3.STATUS = 'P') as qtdPendentesEntrada3, "
                
                + "(select count(pwa1.ID) from PONTO_WEB_ALTERACAO pwa1 where pwa1.ID_PONTO_WEB = P6.NSR AND pwa1.STATUS = 'A') as qtdAprovadosSaida3, "
                + "(select count(pwa2.ID) from PONTO_WEB_ALTERACAO pwa2 where pwa2.ID_PONTO_WEB = P6.NSR AND pwa2.STATUS = 'R') as qtdReprovadosSaida3, "
                + "(select count(pwa3.ID) from PONTO_WEB_ALTERACAO pwa3 where pwa3.ID_PONTO_WEB = P6.NSR AND pwa3.STATUS = 'P') as qtdPendentesSaida3 "
                
                + "FROM\n"
                + "        REFERENCIA R\n"
                + "LEFT JOIN\n"
                + "        SP_REFERENCIA_DIAS(R.PRIMEIRO_DIA_FREQ, R.ULTIMO_DIA_FREQ) D\n"
                + "ON\n"
                + "        1 = 1\n"
                + "LEFT JOIN\n"
                + "        TRABALHADOR T\n"
                + "ON\n"
                + "        T.EMPRESA = R.EMPRESA\n"
                + "LEFT JOIN\n"
                + "        PONTO_WEB P1\n"
                + "ON\n"
                + "        P1.EMPRESA         = T.EMPRESA\n"
                + "AND     P1.REGISTRO        = T.REGISTRO\n"
                + "AND     P1.DATA_REFERENCIA = D.DIA\n"
                + "AND     P1.TIPO            = 1\n"
                + "LEFT JOIN\n"
                + "        PONTO_WEB P2\n"
                + "ON\n"
                + "        P2.EMPRESA         = T.EMPRESA\n"
                + "AND     P2.REGISTRO        = T.REGISTRO\n"
                + "AND     P2.DATA_REFERENCIA = D.DIA\n"
                + "AND     P2.TIPO            = 2\n"
                + "LEFT JOIN\n"
                + "        PONTO_WEB P3\n"
                + "ON\n"
                + "        P3.EMPRESA         = T.EMPRESA\n"
                + "AND     P3.REGISTRO        = T.REGISTRO\n"
                + "AND     P3.DATA_REFERENCIA = D.DIA\n"
                + "AND     P3.TIPO            = 3\n"
                + "LEFT JOIN\n"
                + "        PONTO_WEB P4\n"
                + "ON\n"
                + "        P4.EMPRESA         = T.EMPRESA\n"
                + "AND     P4.REGISTRO        = T.REGISTRO\n"
                + "AND     P4.DATA_REFERENCIA = D.DIA\n"
                + "AND     P4.TIPO            = 4\n"
                + "LEFT JOIN\n"
                + "        PONTO_WEB P5\n"
                + "ON\n"
                + "        P5.EMPRESA         = T.EMPRESA\n"
                + "AND     P5.REGISTRO        = T.REGISTRO\n"
                + "AND     P5.DATA_REFERENCIA = D.DIA\n"
                + "AND     P5.TIPO            = 5\n"
                + "LEFT JOIN\n"
                + "        PONTO_WEB P6\n"
                + "ON\n"
                + "        P6.EMPRESA         = T.EMPRESA\n"
                + "AND     P6.REGISTRO        = T.REGISTRO\n"
                + "AND     P6.DATA_REFERENCIA = D.DIA\n"
                + "AND     P6.TIPO            = 6\n"
                + "WHERE\n"
                + "        R.EMPRESA  = :entidadeCodigo \n"
                + "AND     R.ANO      = :ano \n"
                + "AND     R.MES      = :mes \n"
                + "AND     R.TIPO     = :referenciaMensal \n"
                + "AND     T.REGISTRO = :registro ";
        // The reference type is fixed to the monthly payroll code, so only that kind of reference
        // is matched for the year and month.
        List<Object[]> resultSet = em.createNativeQuery(sql)
                .setParameter("entidadeCodigo", pkTrabalhador.getEntidade())
                .setParameter("ano", referencia.getAno())
                .setParameter("mes", referencia.getMes())
                .setParameter("referenciaMensal", ReferenciaTipo.FOLHA_MENSAL.getCodigo())
                .setParameter("registro", pkTrabalhador.getRegistro())
                .getResultList();
        if (resultSet == null || resultSet.isEmpty()) {
            return null;
        } else {
            List<BatidaSipWebVo> batidas = new ArrayList<>();
            for (Object[] objeto : resultSet) {
                // Native count columns come back as whatever Number subclass the driver picks, so
                // values from index 7 onward are normalised to Integer; the (Integer) casts below
                // depend on this.
                for (int i = 7; i < objeto.length; i++) objeto[i] = objeto[i] == null ? null : ((Number) objeto[i]).intValue();
                BatidaSipWebVo batidaSipWebVo = new BatidaSipWebVo();
                // Columns 0–6 are cast to java.util.Date, which JDBC date and timestamp values
                // extend. A missing punch stays null.
                batidaSipWebVo.setData((Date) objeto[0]);
                batidaSipWebVo.setEntrada1((Date) objeto[1]);
                batidaSipWebVo.setSaida1((Date) objeto[2]);
                batidaSipWebVo.setEntrada2((Date) objeto[3]);
                batidaSipWebVo.setSaida2((Date) objeto[4]);
                batidaSipWebVo.setEntrada3((Date) objeto[5]);
                batidaSipWebVo.setSaida3((Date) objeto[6]);
                
                Integer qtdAprovadosEntrada1 = (Integer) objeto[7];
                Integer qtdReprovadosEntrada1 = (Integer) objeto[8];
                Integer qtdPendentesEntrada1 = (Integer) objeto[9];
                
                Integer qtdAprovadosSaida1 = (Integer) objeto[10];
                Integer qtdReprovadosSaida1 = (Integer) objeto[11];
                Integer qtdPendentesSaida1 = (Integer) objeto[12];
                
                // Precedence for each punch: any approved change gives APROVADO; otherwise
                // rejections give REPROVADO only if nothing is pending; otherwise pending gives
                // PENDENTE. Examples: A=1,R=5,P=3 gives APROVADO; A=0,R=2,P=1 gives PENDENTE;
                // A=0,R=2,P=0 gives REPROVADO; all zero leaves the status unset.
                if (qtdAprovadosEntrada1 != null && qtdAprovadosEntrada1 > 0 ) {
                    batidaSipWebVo.setStatusEntrada1(PontoWebStatus.APROVADO);
                } else if (qtdReprovadosEntrada1 != null && qtdReprovadosEntrada1 > 0 && (qtdPendentesEntrada1 == null || qtdPendentesEntrada1 == 0)) {
                    batidaSipWebVo.setStatusEntrada1(PontoWebStatus.REPROVADO);
                } else if (qtdPendentesEntrada1 != null && qtdPendentesEntrada1 > 0) {
                    batidaSipWebVo.setStatusEntrada1(PontoWebStatus.PENDENTE);
                }
                
                if (qtdAprovadosSaida1 != null && qtdAprovadosSaida1 > 0 ) {
                    batidaSipWebVo.setStatusSaida1(PontoWebStatus.APROVADO);
                } else if (qtdReprovadosSaida1 != null && qtdReprovadosSaida1 > 0 && (qtdPendentesSaida1 == null || qtdPendentesSaida1 == 0)) {
                    batidaSipWebVo.setStatusSaida1(PontoWebStatus.REPROVADO);
                } else if (qtdPendentesSaida1 != null && qtdPendentesSaida1 > 0) {
                    batidaSipWebVo.setStatusSaida1(PontoWebStatus.PENDENTE);
                }
                
                // Same precedence for the second entry/exit pair, read from indices 13–18.
                Integer qtdAprovadosEntrada2 = (Integer) objeto[13];
                Integer qtdReprovadosEntrada2 = (Integer) objeto[14];
                Integer qtdPendentesEntrada2 = (Integer) objeto[15];
                
                Integer qtdAprovadosSaida2 = (Integer) objeto[16];
                Integer qtdReprovadosSaida2 = (Integer) objeto[17];
                Integer qtdPendentesSaida2 = (Integer) objeto[18];
                
                if (qtdAprovadosEntrada2 != null && qtdAprovadosEntrada2 > 0 ) {
                    batidaSipWebVo.setStatusEntrada2(PontoWebStatus.APROVADO);
                } else if (qtdReprovadosEntrada2 != null && qtdReprovadosEntrada2 > 0 && (qtdPendentesEntrada2 == null || qtdPendentesEntrada2 == 0)) {
                    batidaSipWebVo.setStatusEntrada2(PontoWebStatus.REPROVADO);
                } else if (qtdPendentesEntrada2 != null && qtdPendentesEntrada2 > 0) {
                    batidaSipWebVo.setStatusEntrada2(PontoWebStatus.PENDENTE);
                }
                
                if (qtdAprovadosSaida2 != null && qtdAprovadosSaida2 > 0 ) {
                    batidaSipWebVo.setStatusSaida2(PontoWebStatus.APROVADO);
                } else if (qtdReprovadosSaida2 != null && qtdReprovadosSaida2 > 0 && (qtdPendentesSaida2 == null || qtdPendentesSaida2 == 0)) {
                    batidaSipWebVo.setStatusSaida2(PontoWebStatus.REPROVADO);
                } else if (qtdPendentesSaida2 != null && qtdPendentesSaida2 > 0) {
                    batidaSipWebVo.setStatusSaida2(PontoWebStatus.PENDENTE);
                }
                
                // Same precedence for the third pair, read from indices 19–24, the last columns of
                // the row.
                Integer qtdAprovadosEntrada3 = (Integer) objeto[19];
                Integer qtdReprovadosEntrada3 = (Integer) objeto[20];
                Integer qtdPendentesEntrada3 = (Integer) objeto[21];
                
                Integer qtdAprovadosSaida3 = (Integer) objeto[22];
                Integer qtdReprovadosSaida3 = (Integer) objeto[23];
                Integer qtdPendentesSaida3 = (Integer) objeto[24];
                
                if (qtdAprovadosEntrada3 != null && qtdAprovadosEntrada3 > 0 ) {
                    batidaSipWebVo.setStatusEntrada3(PontoWebStatus.APROVADO);
                } else if (qtdReprovadosEntrada3 != null && qtdReprovadosEntrada3 > 0 && (qtdPendentesEntrada3 == null || qtdPendentesEntrada3 == 0)) {
                    batidaSipWebVo.setStatusEntrada3(PontoWebStatus.REPROVADO);
                } else if (qtdPendentesEntrada3 != null && qtdPendentesEntrada3 > 0) {
                    batidaSipWebVo.setStatusEntrada3(PontoWebStatus.PENDENTE);
                }
                
                if (qtdAprovadosSaida3 != null && qtdAprovadosSaida3 > 0 ) {
                    batidaSipWebVo.setStatusSaida3(PontoWebStatus.APROVADO);
                } else if (qtdReprovadosSaida3 != null && qtdReprovadosSaida3 > 0 && (qtdPendentesSaida3 == null || qtdPendentesSaida3 == 0)) {
                    batidaSipWebVo.setStatusSaida3(PontoWebStatus.REPROVADO);
                } else if (qtdPendentesSaida3 != null && qtdPendentesSaida3 > 0) {
                    batidaSipWebVo.setStatusSaida3(PontoWebStatus.PENDENTE);
                }
                
                // Rows are added in the order the query returns them.
                batidas.add(batidaSipWebVo);
            }
            return batidas;
        }
    }

    /**
     * Loads the worker's punches for one reference, ordered by date, with the day schedule,
     * schedule and change collection fetched in the same query. The distinct is needed because
     * fetch-joining the trabAlteracoes collection repeats a Ponto once per change row.
     */
    @Override
    public List<Ponto> findPontosBy(final ReferenciaMinVo referencia, final TrabalhadorPK pkTrabalhador) {
        final String jpql
                = "select distinct p "
                + "from Ponto p "
                + "     inner join p.trabalhador t "
                + "     left join fetch p.jornadaDia "
                + "     left join fetch p.jornada "
                + "     left join fetch p.trabAlteracoes "
                + "where p.entidadeCodigo = :entidadeCodigo "
                + "\tand p.referenciaCodigo = :referenciaCodigo   "
                + "  and t.trabalhadorPK = :pkTrabalhador "
                + "order by p.data";
        // The entity code is taken from the worker key, not from the reference, so both filters
        // refer to the same entity.
        return em.createQuery(jpql, Ponto.class)
                .setParameter("pkTrabalhador", pkTrabalhador)
                .setParameter("entidadeCodigo", pkTrabalhador.getEntidade())
                .setParameter("referenciaCodigo", referencia.getCodigo())
                .getResultList();
    }

    /**
     * Returns every shift swap of the worker in its entity, with no date or reference filter; an
     * empty list when there are none.
     */
    @Override
    public List<PontoTrocaTurno> getTrocasDeTurno(TrabalhadorPK pkTrabalhador) {
        String ql = "select pt "
                + "       from "
                + "       PontoTrocaTurno pt "
                + "       join pt.trabalhador t "
                + "       where pt.entidadeCodigo = :entidade "
                + "           and t.trabalhadorPK = :pkTrabalhador ";
        return em.createQuery(ql, PontoTrocaTurno.class)
                .setParameter("entidade", pkTrabalhador.getEntidade())
                .setParameter("pkTrabalhador", pkTrabalhador)
                .getResultList();
    }
   
    /**
     * Matches both parts of the schedule key (entity and code) and returns null when nothing
     * matches. Under JPA, a second match would make getSingleResult throw
     * NonUniqueResultException, which is not caught here.
     */
    @Override
    public Jornada getJornadaTrabalhador(String entidadeCodigo, Short jornadaCodigo) {
        try {
            String ql = "select j "
                    + "       from "
                    + "       Jornada j "
                    + "       where j.jornadaPK.entidade = :entidade "
                    + "           and j.jornadaPK.codigo = :jornada ";
            return em.createQuery(ql, Jornada.class)
                    .setParameter("entidade", entidadeCodigo)
                    .setParameter("jornada", jornadaCodigo)
                    .getSingleResult();
        } catch (NoResultException nre) {
            return null;
        }
    }
}
