/*
 * Carries the choices for one monthly TCE-MG export and turns year and month into the dates the
 * export covers. The start and end getters pass the year text and the month's code to SIPDateUtil.
 * mes must be set before they are called, or a NullPointerException follows.
 */
package br.com.zalleto.sip.persistence.vo;

import br.com.zalleto.sip.commons.util.SIPDateUtil;
import br.com.zalleto.sip.persistence.entity.MesNomeEnum;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import lombok.Getter;
import lombok.Setter;

/** What a TCE-MG monthly export is asked for: entity, month, initial load, considerations. */
@Getter
@Setter
public class TceMgParameters implements Serializable {

    private static final long serialVersionUID = 1L;

    private EntidadeMinVo entidade;
    private String ano;
    private MesNomeEnum mes;
    private boolean cargaInicial;
    private boolean enviarConsideracoes;
    private String tipoArquivoConsideracoes;
    private String consideracoes;

    /** An initial load made in the 2018 layout's first year. */
    public boolean isCargaInicial2018() {
        // With the literal on the left, a null year gives false.
        return cargaInicial && "2018".equals(ano);
    }

    public Date getDataInicioReferencia() {
        return SIPDateUtil.getFirstDateOfMonth(ano, mes.getCodigo());
    }

    public Date getDataFimReferencia() {
        return SIPDateUtil.getLastDateOfMonth(ano, mes.getCodigo());
    }

    /** Last day of the month before the reference month. */
    public Date getDataFimReferenciaAnterior() {
        // Steps one day back from the first of the reference month in the default time zone. Month
        // 01 therefore rolls back into December of the year before.
        Calendar c = Calendar.getInstance();
        c.setTime(getDataInicioReferencia());
        c.add(Calendar.DAY_OF_MONTH, -1);
        return c.getTime();
    }
}
