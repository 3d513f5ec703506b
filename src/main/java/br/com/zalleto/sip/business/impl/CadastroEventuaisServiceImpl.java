/*
 * Posts absences and eventual payroll entries. Hour helpers convert between 'H:MM' text, decimal
 * hours and days using the worker's effective daily hours. saveFalta can check an absence first,
 * gathering every problem into one BusinessExceptionList; it then derives the year and month from
 * the date, stores the absence and writes a SIPLOG entry. saveEventual takes the month, year and
 * kind from the selected reference and inserts or merges the entry by id.
 */
package br.com.zalleto.sip.business.impl;

import br.com.zalleto.sip.business.api.CadastroEventuaisService;
import br.com.zalleto.sip.business.api.GenIdService;
import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.persistence.entity.Evento;
import br.com.zalleto.sip.persistence.entity.EventoPK;
import br.com.zalleto.sip.persistence.entity.Eventuais;
import br.com.zalleto.sip.persistence.entity.Falta;
import br.com.zalleto.sip.persistence.entity.FaltaPK;
import br.com.zalleto.sip.persistence.entity.SiplogAction;
import br.com.zalleto.sip.persistence.entity.Siplog;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.enums.TipoLog;
import br.com.zalleto.sipweb.vo.ReferenciaSelecionada;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
public class CadastroEventuaisServiceImpl implements CadastroEventuaisService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;
    @EJB
    private GenIdService genIdService;

    @Override
    public Double calculaDecimalHorasLancamento(Falta falta) {
        String horas = falta.getHorasLancamento();
        if (horas == null || horas.trim().isEmpty()) {
            return 0D;
        }
        // Splits on ':', '.' or ',', so '2:30', '2.30' and '2,30' all read as 2 hours 30 minutes,
        // not as a fraction.
        String[] partes = horas.trim().split("[:.,]");
        // For example, '7:45' gives 7 + 45/60 = 7.75 and '8' gives 8.0; non-numeric parts throw
        // NumberFormatException.
        return Integer.parseInt(partes[0]) + (partes.length > 1 ? Integer.parseInt(partes[1]) / 60D : 0D);
    }

    @Override
    public Double calculaDiasWS(Falta falta) {
        // The worker attached to the absence is preferred; otherwise the worker is loaded by
        // entity and registro.
        Double horasEfetivas = falta.getTrabalhador() != null ? falta.getTrabalhador().getHorasEfetivas()
                : em.find(Trabalhador.class, new TrabalhadorPK(falta.getEntidadeCodigo(), falta.getRegistro())).getHorasEfetivas();
        // For example, 12 hours over 8 effective hours gives 1.5 days.
        return falta.getQuantidadeHoras() / horasEfetivas;
    }

    @Override
    public String calculaHorasLancamento(Falta falta) {
        // Rounded to whole minutes first, so 1.75 hours gives 105 minutes, printed '1:45'; null
        // hours print '0:00'.
        long minutos = Math.round((falta.getQuantidadeHoras() == null ? 0 : falta.getQuantidadeHoras()) * 60);
        return String.format("%d:%02d", minutos / 60, minutos % 60);
    }

    @Override
    public Double getQuantidadeHorasFromDiaAndHorasEfetivas(Double dias, double horasEfetivas) {
        // Null days count as zero; for example, 1.5 days of 8 hours gives 12.0.
        return (dias == null ? 0 : dias) * horasEfetivas;
    }

    @Override
    public void saveFalta(Falta falta, boolean isNew, boolean validar, Integer codigoUsuario, boolean solicitacaoSipweb)
            throws BusinessException, BusinessExceptionList {
        if (validar) {
            List<BusinessException> erros = new ArrayList<>();
            Trabalhador trabalhador = em.find(Trabalhador.class, new TrabalhadorPK(falta.getEntidadeCodigo(), falta.getRegistro()));
            // These three checks are chained, so only the first one that fails is reported; the
            // checks after them are independent and all report.
            if (falta.getData() == null) {
                erros.add(new BusinessException("Data da falta não informada."));
            } else if (trabalhador == null) {
                erros.add(new BusinessException("Trabalhador não encontrado."));
            } else if (trabalhador.getDataDemissao() != null && falta.getData().after(trabalhador.getDataDemissao())) {
                erros.add(new BusinessException("A data da falta é posterior à demissão do trabalhador."));
            }
            if (em.find(Evento.class, new EventoPK(falta.getEntidadeCodigo(), falta.getEventoCodigo())) == null) {
                erros.add(new BusinessException("Evento da falta não encontrado."));
            }
            if ((falta.getDias() == null || falta.getDias() <= 0) && (falta.getQuantidadeHoras() == null || falta.getQuantidadeHoras() <= 0)) {
                erros.add(new BusinessException("Informe os dias ou as horas da falta."));
            }
            // Duplicates are sought only on insert, by the full key of entity, registro, event and
            // date.
            if (isNew && falta.getData() != null && em.find(Falta.class, new FaltaPK(falta.getEntidadeCodigo(), falta.getRegistro(),
                    falta.getEventoCodigo(), falta.getData())) != null) {
                erros.add(new BusinessException("Já existe falta lançada neste evento e data."));
            }
            if (!erros.isEmpty()) {
                // All the collected errors leave together, so nothing is stored and every problem
                // is shown at once.
                throw new BusinessExceptionList(erros);
            }
        }
        // Year and month come from the date only when the year is unset, so a date in March gives
        // mes '03'; a year already set leaves mes as given.
        if (falta.getAno() == null) {
            falta.setAno(new SimpleDateFormat("yyyy").format(falta.getData()));
            falta.setMes(new SimpleDateFormat("MM").format(falta.getData()));
        }
        // Stamped on every save, so an update also moves dataInclusao to the time of the change.
        falta.setDataInclusao(new Date());
        if (isNew) {
            em.persist(falta);
        } else {
            em.merge(falta);
        }
        // Runs in the same transaction as the save, so an exception while logging rolls the save
        // back with it.
        log(falta, isNew ? SiplogAction.INCLUIU : SiplogAction.ALTEROU, codigoUsuario);
    }

    private void log(Falta falta, SiplogAction action, Integer codigoUsuario) {
        String data = new SimpleDateFormat("dd/MM/yyyy").format(falta.getData());
        // The table row is looked up by name on every save; when none exists, the entry is written
        // with a null table id.
        List<Integer> tabela = em.createQuery("SELECT t.id FROM SiplogTable t WHERE t.nome = :nome", Integer.class)
                .setParameter("nome", TipoLog.FALTA.getTableName()).getResultList();
        Siplog log = new Siplog();
        log.setCodigo(genIdService.getNext("GEN_SIPLOG").intValue());
        // Stored as the enum ordinal, so reordering the SiplogAction constants would change the
        // meaning of rows already stored.
        log.setAction(action.ordinal());
        log.setChave(falta.getEntidadeCodigo() + ";" + falta.getRegistro() + ";" + falta.getEventoCodigo() + ";" + data);
        log.setDate(new Date());
        log.setHour(new SimpleDateFormat("HH:mm:ss").format(new Date()));
        log.setUserId(codigoUsuario);
        log.setTableId(tabela.isEmpty() ? null : tabela.get(0));
        // One NAME=value pair per line; a null dias or horasLancamento is written as 'null'.
        log.setText("EMPRESA=" + falta.getEntidadeCodigo() + "\nREGISTRO=" + falta.getRegistro() + "\nEVENTO=" + falta.getEventoCodigo()
                + "\nDATA=" + data + "\nDIAS=" + falta.getDias() + "\nHORAS_LANCTO=" + falta.getHorasLancamento());
        em.persist(log);
    }

    @Override
    public void saveEventual(Eventuais eventual) {
        ReferenciaSelecionada referencia = eventual.getReferenciaSelecionada();
        if (referencia != null) {
            eventual.setAno(referencia.getAno());
            eventual.setMes(String.format("%02d", referencia.getMes().getCodigoInt()));
            if (referencia.getTipos() != null && referencia.getTipos().length > 0) {
                // Only the first selected kind is used; a null or empty array leaves the kind
                // unchanged.
                eventual.setReferenciaTipo(referencia.getTipos()[0]);
            }
        }
        // Unlike saveFalta, new and existing entries are told apart by a null id rather than by a
        // flag.
        if (eventual.getId() == null) {
            eventual.setId(genIdService.getNext("GEN_EVENTUAIS").intValue());
            em.persist(eventual);
        } else {
            em.merge(eventual);
        }
    }
}
