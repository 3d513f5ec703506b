/*
 * Wraps one positional row of the change feed and reads it either as an audit entry or as an
 * attendance record. Column positions follow the order listed in the class comment and are shared
 * by both readers.
 */
package br.com.zalleto.sipweb.vo.ws;

import br.com.zalleto.sip.persistence.entity.Siplog;
import br.com.zalleto.sipweb.vo.FrequenciaVO;
import java.util.Date;

/**
 * A row of the change feed: LOG_TEXT, CHAVE, DATA_LOG, TABELA, EMPRESA, REGISTRO, MATRICULA, CONTRATO,
 * DATA_INICIAL, DATA_FINAL, TIPO, MOTIVO. With a log text it is an audit entry, else a ready FrequenciaVO.
 */
public class FrequenciaRegistrosWsVO {

    private final Object[] row;

    public FrequenciaRegistrosWsVO(Object[] row) {
        this.row = row;
    }

    public String getLogText() {
        // A null log text becomes an empty string, so callers never get null here.
        return row[0] == null ? "" : row[0].toString();
    }

    public Siplog toSiplog() {
        Siplog log = new Siplog();
        log.setText(getLogText());
        log.setChave((String) row[1]);
        log.setDate((Date) row[2]);
        // Numeric columns are read as Number and narrowed, so any numeric type the query yields
        // works; null stays null.
        log.setTableId(row[3] == null ? null : ((Number) row[3]).intValue());
        return log;
    }

    public FrequenciaVO toFrequenciaVO() {
        // CHAVE is passed on as a raw Object, and TIPO is unboxed without a null check, so a row
        // read this way must carry a TIPO.
        FrequenciaVO vo = new FrequenciaVO((String) row[4], (String) row[5], row[6] == null ? null : ((Number) row[6]).intValue(),
                row[7] == null ? null : ((Number) row[7]).shortValue(), row[1], (Date) row[8], (Date) row[9],
                ((Number) row[10]).intValue(), (String) row[11]);
        vo.setDataDaAlteracao((Date) row[2]);
        return vo;
    }
}
