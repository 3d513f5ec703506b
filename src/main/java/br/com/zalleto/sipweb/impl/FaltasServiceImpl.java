/*
 * Counts a worker's absences (Falta) for a year or a month, and copies one absence onto the other
 * workers who share an attribute with its owner. replicar picks the attribute from TipoReplicacao
 * and calls one replicarFor* method. That method queries the matching workers with JPQL and passes
 * the list to replicarFaltasParaTrabalhadores. It in turn calls replicarFaltaParaTrabalhador for
 * each worker and gathers per-worker failures into one LancamentoFaltaExceptionList, thrown at the
 * end. Each copy is checked against PontoServiceImpl for punches on that date and saved through
 * CadastroEventuaisService.
 */
package br.com.zalleto.sipweb.impl;

import br.com.zalleto.sip.business.api.CadastroEventuaisService;
import br.com.zalleto.sip.business.impl.cartaoponto.PontoServiceImpl;
import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.business.util.exception.LancamentoFaltaException;
import br.com.zalleto.sip.business.util.exception.LancamentoFaltaExceptionList;
import br.com.zalleto.sip.commons.util.SIPUtil;
import br.com.zalleto.sip.persistence.entity.Falta;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.enums.geral.TipoReplicacao;
import br.com.zalleto.sipweb.api.FaltasService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

/**
 * With NOT_SUPPORTED, the container runs every business method of this bean outside any caller
 * transaction, so the queries here carry no transaction context of their own.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class FaltasServiceImpl implements FaltasService {

    /**
     * Shared by the counting method and every replicarFor* query; the container injects it from
     * the sipwebPU unit.
     */
    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;
    @EJB
    private CadastroEventuaisService cadastroEventuaisService;
    /**
     * Used only to check whether a target worker has punches on the absence date before a copy is
     * made.
     */
    @EJB
    private PontoServiceImpl pontoService;

    /**
     * Counts Falta rows of the worker in ano whose event classification is '07' or '23'. mes "03"
     * counts only rows with fa.mes = "03". A null mes is sent as "00", which makes the first OR
     * branch true, so every month of ano is counted. COUNT already yields 0 when nothing matches,
     * and intValue narrows the Long result.
     */
    @Override
    public int contarQuantidadeFaltas(TrabalhadorPK pkTrabalhador, String ano, String mes) {
        final String JPQL = "SELECT COALESCE(COUNT(fa.registro), 0)"
                + " FROM Falta fa"
                + " LEFT JOIN fa.trabalhador tr"
                + " LEFT JOIN fa.evento ev"
                + " WHERE tr.trabalhadorPK = :trabalhadorPK"
                + "    AND ev.classificacao IN ('07', '23')"
                + "    AND fa.ano = :ano"
                + "    AND (:mes = '00' OR fa.mes = :mes)";

        return em.createQuery(JPQL, Long.class)
                .setParameter("trabalhadorPK", pkTrabalhador)
                .setParameter("ano", ano)
                .setParameter("mes", mes == null ? "00" : mes)
                .getSingleResult()
                .intValue();
    }

    /**
     * An enum constant not listed here falls through the switch and replicates nothing. A null
     * tipoReplicacao makes the enum switch throw NullPointerException.
     */
    @Override
    public void replicar(Falta falta, TipoReplicacao tipoReplicacao, Integer codigoUsuario) throws LancamentoFaltaExceptionList {
        switch (tipoReplicacao) {
            case CARGO:
                replicarForCargo(falta, codigoUsuario);
                break;
            case DIVISAO:
                replicarForDivisao(falta, codigoUsuario);
                break;
            case JORNADA:
                replicarForJornada(falta, codigoUsuario);
                break;
            case LOCAL_TRABALHO:
                replicarForLocalTrabalho(falta, codigoUsuario);
                break;
            case SUB_DIVISAO:
                replicarForSubDivisao(falta, codigoUsuario);
                break;
            case UNIDADE:
                replicarForUnidade(falta, codigoUsuario);
                break;
        }
    }

    /**
     * Selects workers of the same entidade and cargo as the absence's owner, leaving out the
     * owner's own registro so the absence is not copied onto itself. The status filter passes when
     * any branch holds: situacao '1', no dismissal date, or dismissal on or after the absence
     * date. A worker with another situacao dismissed the day after the absence still qualifies;
     * one dismissed the day before does not.
     */
    public void replicarForCargo(Falta falta, Integer codigoUsuario) throws LancamentoFaltaExceptionList {
        final String JPQL = " SELECT t "
                + " FROM Trabalhador t "
                + " WHERE t.trabalhadorPK.entidade = :entidade "
                + " AND (t.situacao = '1' or (t.dataDemissao is null or t.dataDemissao >= :data)) "
                + " AND t.cargoAtualCodigo = :codCargo "
                + " AND t.trabalhadorPK.registro <> :registro ";

        // The compared cargo is read from falta.getTrabalhador(), so the absence must arrive with
        // its owner loaded.
        List<Trabalhador> trabalhadores = this.em.createQuery(JPQL)
                .setParameter("entidade", falta.getEntidadeCodigo())
                .setParameter("codCargo", falta.getTrabalhador().getCargoAtualCodigo())
                .setParameter("data", falta.getData())
                .setParameter("registro", falta.getRegistro())
                .getResultList();

        // An empty result ends the method quietly, with nothing saved and no exception.
        if (trabalhadores != null
                && trabalhadores.size() > 0) {
            replicarFaltasParaTrabalhadores(trabalhadores, falta, codigoUsuario);
        }
    }

    /**
     * Same selection and status filter as replicarForCargo, but matching the owner's
     * jornadaCodigo.
     */
    public void replicarForJornada(Falta falta, Integer codigoUsuario) throws LancamentoFaltaExceptionList {
        final String JPQL = " SELECT t "
                + " FROM Trabalhador t "
                + " WHERE t.trabalhadorPK.entidade = :entidade "
                + " AND (t.situacao = '1' or (t.dataDemissao is null or t.dataDemissao >= :data)) "
                + " AND t.trabalhadorPK.registro <> :registro "
                + " AND t.jornadaCodigo = :codJornada ";

        List<Trabalhador> trabalhadores = this.em.createQuery(JPQL)
                .setParameter("entidade", falta.getEntidadeCodigo())
                .setParameter("codJornada", falta.getTrabalhador().getJornadaCodigo())
                .setParameter("data", falta.getData())
                .setParameter("registro", falta.getRegistro())
                .getResultList();

        if (trabalhadores != null
                && trabalhadores.size() > 0) {
            replicarFaltasParaTrabalhadores(trabalhadores, falta, codigoUsuario);
        }
    }

    /**
     * Same selection and status filter as replicarForCargo, but matching the owner's
     * divisaoCodigo.
     */
    public void replicarForDivisao(Falta falta, Integer codigoUsuario) throws LancamentoFaltaExceptionList {
        final String JPQL = " SELECT t "
                + " FROM Trabalhador t "
                + " WHERE t.trabalhadorPK.entidade = :entidade "
                + " AND (t.situacao = '1' or (t.dataDemissao is null or t.dataDemissao >= :data)) "
                + " AND t.trabalhadorPK.registro <> :registro "
                + " AND t.divisaoCodigo = :codDivisao ";

        List<Trabalhador> trabalhadores = this.em.createQuery(JPQL)
                .setParameter("entidade", falta.getEntidadeCodigo())
                .setParameter("codDivisao", falta.getTrabalhador().getDivisaoCodigo())
                .setParameter("data", falta.getData())
                .setParameter("registro", falta.getRegistro())
                .getResultList();

        if (trabalhadores != null
                && trabalhadores.size() > 0) {
            replicarFaltasParaTrabalhadores(trabalhadores, falta, codigoUsuario);
        }
    }

    /**
     * Same selection and status filter as replicarForCargo, but matching the owner's
     * subdivisaoCodigo.
     */
    public void replicarForSubDivisao(Falta falta, Integer codigoUsuario) throws LancamentoFaltaExceptionList {
        final String JPQL = " SELECT t "
                + " FROM Trabalhador t "
                + " WHERE t.trabalhadorPK.entidade = :entidade "
                + " AND (t.situacao = '1' or (t.dataDemissao is null or t.dataDemissao >= :data)) "
                + " AND t.trabalhadorPK.registro <> :registro "
                + " AND t.subdivisaoCodigo = :subDivisao ";

        List<Trabalhador> trabalhadores = this.em.createQuery(JPQL)
                .setParameter("entidade", falta.getEntidadeCodigo())
                .setParameter("subDivisao", falta.getTrabalhador().getSubdivisaoCodigo())
                .setParameter("data", falta.getData())
                .setParameter("registro", falta.getRegistro())
                .getResultList();

        if (trabalhadores != null
                && trabalhadores.size() > 0) {
            replicarFaltasParaTrabalhadores(trabalhadores, falta, codigoUsuario);
        }
    }

    /**
     * Same selection and status filter as replicarForCargo, but matching the owner's
     * unidadeCodigo.
     */
    public void replicarForUnidade(Falta falta, Integer codigoUsuario) throws LancamentoFaltaExceptionList {
        final String JPQL = " SELECT t "
                + " FROM Trabalhador t "
                + " WHERE t.trabalhadorPK.entidade = :entidade "
                + " AND (t.situacao = '1' or (t.dataDemissao is null or t.dataDemissao >= :data)) "
                + " AND t.trabalhadorPK.registro <> :registro "
                + " AND t.unidadeCodigo = :codUnidade ";

        List<Trabalhador> trabalhadores = this.em.createQuery(JPQL)
                .setParameter("entidade", falta.getEntidadeCodigo())
                .setParameter("codUnidade", falta.getTrabalhador().getUnidadeCodigo())
                .setParameter("data", falta.getData())
                .setParameter("registro", falta.getRegistro())
                .getResultList();

        if (trabalhadores != null
                && trabalhadores.size() > 0) {
            replicarFaltasParaTrabalhadores(trabalhadores, falta, codigoUsuario);
        }
    }

    /**
     * Same selection and status filter as replicarForCargo, but matching the owner's
     * localTrabalhoCodigo.
     */
    public void replicarForLocalTrabalho(Falta falta, Integer codigoUsuario) throws LancamentoFaltaExceptionList {
        final String JPQL = " SELECT t "
                + " FROM Trabalhador t "
                + " WHERE t.trabalhadorPK.entidade = :entidade "
                + " AND (t.situacao = '1' or (t.dataDemissao is null or t.dataDemissao >= :data)) "
                + " AND t.trabalhadorPK.registro <> :registro "
                + " AND t.localTrabalhoCodigo = :codLocalTrabalho ";

        List<Trabalhador> trabalhadores = this.em.createQuery(JPQL)
                .setParameter("entidade", falta.getEntidadeCodigo())
                .setParameter("codLocalTrabalho", falta.getTrabalhador().getLocalTrabalhoCodigo())
                .setParameter("data", falta.getData())
                .setParameter("registro", falta.getRegistro())
                .getResultList();

        if (trabalhadores != null
                && trabalhadores.size() > 0) {
            replicarFaltasParaTrabalhadores(trabalhadores, falta, codigoUsuario);
        }
    }

    /**
     * A failure for one worker does not stop the loop, and copies already saved for earlier
     * workers are not undone here. Example: five workers, two of them with punches on the date,
     * give three saved copies and a thrown list holding two entries, each naming the worker and
     * registro.
     */
    public void replicarFaltasParaTrabalhadores(List<Trabalhador> trabalhadores, Falta falta, Integer codigoUsuario) throws LancamentoFaltaExceptionList {
        List<LancamentoFaltaException> exceptions = new LinkedList<>();

        for (Trabalhador trabalhador : trabalhadores) {
            try {
                replicarFaltaParaTrabalhador(trabalhador, falta, codigoUsuario);
            } catch (BusinessExceptionList businessExceptionList) {
                // The inner exceptions of the list are passed on as they are, so every reason for
                // this worker stays attached to them.
                exceptions.add(new LancamentoFaltaException(trabalhador.getNome(), trabalhador.getTrabalhadorPK().getRegistro(), businessExceptionList.getExceptions()));
            } catch (BusinessException businessException) {
                // A single exception is wrapped in a one-element list so both catch branches build
                // the same LancamentoFaltaException.
                List<BusinessException> list = new ArrayList<>();
                list.add(businessException);
                exceptions.add(new LancamentoFaltaException(trabalhador.getNome(), trabalhador.getTrabalhadorPK().getRegistro(), list));
            }
        }

        // Thrown only after every worker has been attempted, and only when at least one failed.
        if (!exceptions.isEmpty()) {
            throw new LancamentoFaltaExceptionList(exceptions);
        }
    }

    /**
     * Refuses the copy when the target worker has any punch on the absence date; otherwise builds
     * and saves a new Falta.
     */
    public void replicarFaltaParaTrabalhador(Trabalhador trabalhador, Falta falta, Integer codigoUsuario) throws BusinessExceptionList, BusinessException {
        if (!pontoService.hasBatidasBy(trabalhador.getTrabalhadorPK(), falta.getData())) {

            // Date, period, event, motive, day count and unit come from the source absence.
            // Registro and trabalhador come from the target. Both hour values are recomputed from
            // the target's horasEfetivas, so workers with different daily hours receive different
            // hour figures for the same day count.
            Falta faltaNova = new Falta.Builder()
                    .comAno(falta.getAno())
                    .comApenasControleFrequencia(falta.getApenasControleFrequencia())
                    .comData(falta.getData())
                    .comDias(falta.getDias())
                    .comEntidadeCodigo(falta.getEntidadeCodigo())
                    .comEventoCodigo(falta.getEventoCodigo())
                    .comHorasLancamento(SIPUtil.diasToHoras(falta.getDias(), trabalhador.getHorasEfetivas().doubleValue()))
                    .comMes(falta.getMes())
                    .comMotivo(falta.getMotivo())
                    .comQuantidadeHoras(cadastroEventuaisService.getQuantidadeHorasFromDiaAndHorasEfetivas(falta.getDias(), trabalhador.getHorasEfetivas().doubleValue()))
                    .comRegistro(trabalhador.getTrabalhadorPK().getRegistro())
                    .comSieID(falta.getSieID())
                    .comUnidadeCodigo(falta.getUnidadeCodigo())
                    .comTrabalhador(trabalhador)
                    .comEvento(falta.getEvento())
                    .build();

            // Saves the copy through the eventual-registration service together with the acting
            // user's code.
            cadastroEventuaisService.saveFalta(faltaNova, Boolean.TRUE, Boolean.TRUE, codigoUsuario, false);
        } else {
            // The message is per worker; replicarFaltasParaTrabalhadores catches it and records it
            // under that worker's name and registro.
            throw new BusinessException("Não foi possivel lançar a falta na data informada, pois há batida(s) para esse trabalhador no dia informado.");
        }
    }

}
