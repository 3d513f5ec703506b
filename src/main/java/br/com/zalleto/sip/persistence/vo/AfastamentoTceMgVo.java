/*
 * Immutable value holding one leave row for the TCE-MG AFAST file. The constructor sets every
 * field from a movement id, a registration, a TCE-MG leave code, start and return dates and a TCE
 * registration. getTipoAfastamentoEnumBy turns the stored code back into a TipoAfastamentoTceMg
 * constant.
 */
package br.com.zalleto.sip.persistence.vo;

import br.com.zalleto.sip.persistence.entity.TipoAfastamentoTceMg;
import java.io.Serializable;
import java.util.Date;
import lombok.Getter;

/** A worker's leave as the TCE-MG AFAST file shows it. */
@Getter
public class AfastamentoTceMgVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Integer movimentoSefipId;
    private final String registro;
    /** The leave kind's TCE-MG code. */
    private final String tipoafastamento;
    private final Date dataInicio;
    private final Date dataRetorno;
    private final String registroTce;

    /**
     * dataFim is stored as dataRetorno and tipoAfastamentoTce as tipoafastamento. Callers must
     * keep the argument order, since the two dates and the four strings share types and a swap
     * would go unnoticed by the compiler.
     */
    public AfastamentoTceMgVo(Integer movimentoSefipId, String registro, String tipoAfastamentoTce, Date dataInicio, Date dataFim, String registroTce) {
        this.movimentoSefipId = movimentoSefipId;
        this.registro = registro;
        this.tipoafastamento = tipoAfastamentoTce;
        this.dataInicio = dataInicio;
        this.dataRetorno = dataFim;
        this.registroTce = registroTce;
    }

    /**
     * The leave kind of the code in the layout of the year; the layouts of 2019 to 2021 use the
     * same codes for the kinds told apart (and the same '07', '08', '99' filter).
     */
    public TipoAfastamentoTceMg getTipoAfastamentoEnumBy(Integer ano) {
        // The match against each constant's getCodigo() is exact and untrimmed; a null or unknown
        // stored code gives null.
        for (TipoAfastamentoTceMg t : TipoAfastamentoTceMg.values()) {
            if (t.getCodigo().equals(tipoafastamento)) {
                return t;
            }
        }
        return null;
    }
}
