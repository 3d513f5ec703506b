package br.com.zalleto.sip.business.api;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.persistence.entity.Falta;
import javax.ejb.Local;

/**
 * Posting of absences and eventual payroll entries. Implementation owned by area D (time clock);
 * D also adds saveEventual(Eventuais), whose argument type is D's.
 */
@Local
public interface CadastroEventuaisService {

    /** Hours of the absence as a decimal number. */
    Double calculaDecimalHorasLancamento(Falta falta);

    /** Days of the absence from its hours and the worker's working day. */
    Double calculaDiasWS(Falta falta);

    /** Hours of the absence as H:MM. */
    String calculaHorasLancamento(Falta falta);

    /** Hours of a number of days given the hours of one working day. */
    Double getQuantidadeHorasFromDiaAndHorasEfetivas(Double dias, double horasEfetivas);

    /** Saves an absence (new or changed), checking it, logging it as the user. */
    void saveFalta(Falta falta, boolean isNew, boolean validar, Integer codigoUsuario, boolean solicitacaoSipweb)
            throws BusinessException, BusinessExceptionList;

    /** Saves an eventual entry in the month and reference kind of its selected reference. */
    void saveEventual(br.com.zalleto.sip.persistence.entity.Eventuais eventual);
}
