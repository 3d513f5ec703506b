package br.com.zalleto.sip.business.api;

import br.com.zalleto.sip.persistence.entity.Siplog;
import br.com.zalleto.sip.persistence.entity.SiplogAction;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.enums.TipoLog;
import java.util.Date;
import java.util.List;
import javax.ejb.Local;

/** Reading of the payroll's audit log (SIPLOG). Implementation owned by area D (time clock). */
@Local
public interface SipLogService {

    /** Entries of a table (SIPLOG_TABLE.NOME) for a key. */
    List<Siplog> findBy(String chave, String tableName);

    /** Entries of an entity with an action and kind in a period, paged (null: all). */
    List<Siplog> findBy(String entidadeCodigo, SiplogAction action, TipoLog tipoLog, Date dataInicial, Date dataFinal,
            Integer startPosition, Integer maxResult);

    /** Entries of a worker of a kind in a period. */
    List<Siplog> findBy(String entidadeCodigo, String registro, TipoLog tipoLog, Date dataInicial, Date dataFinal);

    /** Log key of the absence of a worker under an event on a day. */
    String findChaveBy(TrabalhadorPK trabalhadorPK, String codigoEvento, Date data);

    /** Native select of the entity's entries of a kind, to be UNIONed. */
    String getQueryNativeBy(String entidadeCodigo, TipoLog tipoLog);

    /** Native select of the entity's entries of a kind and action, to be UNIONed. */
    String getQueryNativeBy(String entidadeCodigo, TipoLog tipoLog, SiplogAction action);

    /** The (new) value of a field in a log text; separator regex, or null for end of line. */
    String getValorOfLog(String campo, String log, String separador);

    /** The kept (old) value of a field in a log text. */
    String getValorMantidoOfLog(String campo, String log, String separador);
}
