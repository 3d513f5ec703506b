/*
 * Serves audit log entries to web-service callers by turning Siplog records from SipLogService
 * into LogWsVo objects. A lookup goes either by an externally formatted key plus a TipoLog, or by
 * entidade with an action or a worker registro plus a date range. Keyed lookups first rewrite the
 * caller's dash-separated key into the form the log table stores. Every path then sends its
 * results through makeNewBy, and an empty result is reported as a BusinessException rather than an
 * empty list.
 */
package br.com.zalleto.sipweb.impl.ws;

import br.com.zalleto.sip.business.api.SipLogService;
import br.com.zalleto.sip.business.impl.UsuarioService;
import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.Siplog;
import br.com.zalleto.sip.persistence.entity.SiplogAction;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.enums.TipoLog;
import br.com.zalleto.sipweb.vo.ws.LogWsVo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;

import org.apache.commons.lang3.StringUtils;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class LogWsService {
    
    @PersistenceContext
    private EntityManager em;
    
    @EJB
    private SipLogService sipLogService;
    @EJB
    private UsuarioService usuarioService;

    /**
     * A null tipoLog makes the switch throw NullPointerException. A type with no case of its own
     * leaves the list empty and so ends in the not-found exception below. Any failure while
     * rewriting the key is rewrapped as "Chave inválida." with the original message kept as the
     * cause. This includes the BusinessException raised inside makeNewChaveForFaltaBy.
     */
    public List<LogWsVo> findBy(String chave, TipoLog tipoLog) throws BusinessException {
        List<LogWsVo> logWsVoList = new ArrayList<>();
        switch (tipoLog) {
            case FERIAS:
                try {
                chave = makeNewChaveForFeriasBy(chave);
                } catch (Exception e) {
                    throw new BusinessException("Chave inválida.", new Throwable(e.getMessage()));
                }
                logWsVoList.addAll(makeNewBy(sipLogService.findBy(chave, tipoLog.getTableName())));
                break;
            case AFASTAMENTO:
                logWsVoList.addAll(makeNewBy(sipLogService.findBy(chave, tipoLog.getTableName())));
                break;
            case FALTA:
                try {
                    chave = makeNewChaveForFaltaBy(chave);
                } catch (Exception e) {
                    throw new BusinessException("Chave inválida.", new Throwable(e.getMessage()));
                }
                logWsVoList.addAll(makeNewBy(sipLogService.findBy(chave, tipoLog.getTableName())));
                break;
            // For example, the key 001-000456-7 becomes 001;000456;7.
            case LICENCA_PREMIO:
                try {
                    chave = StringUtils.replace(chave, "-", ";");
                } catch(Exception e) {
                    throw new BusinessException("Chave inválida.", new Throwable(e.getMessage()));
                }
                logWsVoList.addAll(makeNewBy(sipLogService.findBy(chave, tipoLog.getTableName())));
                break;
            default:
                break;
        }
        if (logWsVoList.size() == 0) {
            throw new BusinessException(
                    "Não foram encontrado logs para o chave e tipo informados.", new Throwable("Entidade não encontrada")
            );
        }
        return logWsVoList;
    }
    
    /**
     * Splits entidade-codigoFerias-codigoItem-registroTrabalhador at its first three dashes and
     * reorders the parts to entidade;registro;codigoFerias;codigoItem. primeiroIndice marks where
     * the current segment starts, and ultimoIndice is the index of the current character. For
     * 001-12-3-000456, the dashes at indexes 3, 6 and 8 yield 001, 12 and 3. On the last character
     * the remainder 000456 is taken, giving 001;000456;12;3.
     */
    private String makeNewChaveForFeriasBy(String oldKey) {
        String codigoEntidade = null;
        String codigoFerias = null;
        String codigoItem  = null;
        String registroTrabalhador = null;
        int primeiroIndice = 0;
        int ultimoIndice = 0;
        for (char caracter : oldKey.toCharArray()) {
            if (ultimoIndice == (oldKey.length() - 1)) {
                //A chave é constrúida nessa forma: entidade-codigoFerias-codigoItem-registroTrabalhador , mas a
                //logica sempre pega o registroTrabalhador por último.
                registroTrabalhador = oldKey.substring(primeiroIndice, ultimoIndice + 1);
            }
            if (caracter == '-') {
                if (codigoEntidade == null) {
                    codigoEntidade = oldKey.substring(primeiroIndice, ultimoIndice);
                    primeiroIndice = ultimoIndice + 1;
                } else if (codigoFerias == null) {
                    codigoFerias = oldKey.substring(primeiroIndice, ultimoIndice);
                    primeiroIndice = ultimoIndice + 1;
                } else if (codigoItem == null) {
                    codigoItem = oldKey.substring(primeiroIndice, ultimoIndice);
                    primeiroIndice = ultimoIndice + 1;
                }
            }
            ultimoIndice = ultimoIndice + 1;
        }
        return codigoEntidade + ";" + registroTrabalhador + ";" + codigoFerias + ";" + codigoItem;
    }
    
    /**
     * Reads fixed positions, so the key must have the shape EEE-RRRRRR-CCC-yyyy-MM-dd: three
     * characters of entidade, six of registro and three of event code, with the separators at
     * indexes 3, 10 and 14 skipped. A shorter key throws StringIndexOutOfBoundsException, which
     * findBy turns into "Chave inválida.". The stored key is then looked up from the worker, the
     * event and the day.
     */
    private String makeNewChaveForFaltaBy(String oldKey) throws BusinessException {
        TrabalhadorPK trabalhadorPK = new TrabalhadorPK(oldKey.substring(0, 3), oldKey.substring(4, 10));
        String codigoEvento = oldKey.substring(11, 14);
        String stringData = oldKey.substring(15, oldKey.length());
        Date data = null;
        try {
            data = new SimpleDateFormat("yyyy-MM-dd").parse(stringData);
        } catch (ParseException e){
            e.printStackTrace();
        }
        try {
            return sipLogService.findChaveBy(trabalhadorPK, codigoEvento, data);
        } catch (NoResultException e) {
            throw new BusinessException(
                    "Não foi encontrado nenhuma falta referente a chave informada.",
                    new Throwable("Entidade não encontrada")
            );
        }
    }
    
    /**
     * Passes null for the last two filters of SipLogService.findBy. A null or empty result becomes
     * a BusinessException instead of an empty list.
     */
    public List<LogWsVo> findBy(String entidade, SiplogAction action, TipoLog tipoLog, Date dataInicial, Date dataFinal) throws BusinessException {
        List<Siplog> logs = sipLogService.findBy(entidade, action, tipoLog, dataInicial, dataFinal, null, null);
        if (logs == null || logs.size() == 0) {
            throw new BusinessException(
                    "Não foram encontrados logs para os parametros informados.", new Throwable("Entidade não encontrada")
            );
        }
        return makeNewBy(logs);
    }
    
    public List<LogWsVo> findBy(String entidade, String registro, TipoLog tipoLog, Date dataInicial, Date dataFinal) throws BusinessException {
        List<Siplog> logs = sipLogService.findBy(entidade, registro, tipoLog, dataInicial, dataFinal);
        if (logs == null || logs.size() == 0) {
            throw new BusinessException(
                    "Não foram encontrados logs para os parametros informados.",
                    new Throwable("Entidade não encontrada")
            );
        }
        return makeNewBy(logs);
    }
    
    /**
     * Returns null for a null list, and otherwise one LogWsVo per Siplog in the same order. Each
     * entry that has a user id triggers its own UsuarioService lookup to get the user name;
     * entries without a user id get a null usuario.
     */
    public List<LogWsVo> makeNewBy(List<Siplog> logs) {
        if (logs != null) {
            List<LogWsVo> logWsVoList = new ArrayList<>(logs.size());
            for (Siplog sipLog : logs) {
                logWsVoList.add(
                    LogWsVo.builder()
                        .acao(sipLog.getAction())
                        .chave(sipLog.getChave())
                        .data(sipLog.getDate())
                        .hora(sipLog.getHour())
                        .usuario(sipLog.getUserId() == null ? null : usuarioService.findBy(sipLog.getUserId()).getNome())
                        .log(sipLog.getText())
                        .build()
                );
            }
            return logWsVoList;
        }
        return null;
    }
}
