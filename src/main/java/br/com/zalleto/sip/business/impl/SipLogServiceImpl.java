/*
 * Reads Siplog audit rows, always joined to SiplogTable by table name and ordered by date, hour
 * and codigo, either by exact key or by key prefix within a date range. Also pulls single field
 * values out of a log's text. All the value readers end in find, which builds one multiline regex
 * from the field name, a marker and an optional separator.
 */
package br.com.zalleto.sip.business.impl;

import br.com.zalleto.sip.business.api.SipLogService;
import br.com.zalleto.sip.persistence.entity.Siplog;
import br.com.zalleto.sip.persistence.entity.SiplogAction;
import br.com.zalleto.sip.persistence.entity.SiplogTable;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.enums.TipoLog;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

/**
 * Log texts hold one field a line: "CAMPO=valor" (included or deleted rows), "CAMPO -> Velho=a -> Novo=b"
 * (changed field) and "CAMPO -> Mantido=valor" (unchanged field of a changed row). Keys of worker rows
 * start with "EMPRESA;REGISTRO;"; absences are keyed "EMPRESA;REGISTRO;EVENTO;dd/MM/yyyy".
 */
@Stateless
public class SipLogServiceImpl implements SipLogService {

    /**
     * The trailing space lets each query append "AND ..."; every caller must bind tabela.
     */
    private static final String SELECT = "SELECT s FROM Siplog s, SiplogTable t WHERE t.id = s.tableId AND t.nome = :tabela ";

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @Override
    public List<Siplog> findBy(String chave, String tableName) {
        return em.createQuery(SELECT + "AND s.chave = :chave ORDER BY s.date, s.hour, s.codigo", Siplog.class)
                .setParameter("tabela", tableName).setParameter("chave", chave).getResultList();
    }

    @Override
    public List<Siplog> findBy(String entidadeCodigo, SiplogAction action, TipoLog tipoLog, Date dataInicial, Date dataFinal,
            Integer startPosition, Integer maxResult) {
        // Only keys that start with the entity followed by ";" match, so entity "01" does not pick
        // up keys of "010". The action is compared by ordinal, so reordering SiplogAction
        // constants changes which stored rows match.
        TypedQuery<Siplog> q = em.createQuery(SELECT + "AND s.chave LIKE :prefixo AND s.action = :acao "
                + "AND s.date BETWEEN :ini AND :fim ORDER BY s.date, s.hour, s.codigo", Siplog.class)
                .setParameter("tabela", tipoLog.getTableName()).setParameter("prefixo", entidadeCodigo + ";%")
                .setParameter("acao", action.ordinal()).setParameter("ini", dataInicial).setParameter("fim", dataFinal);
        // A null start or max leaves that paging bound unset; with both null, every match is
        // returned.
        if (startPosition != null) {
            q.setFirstResult(startPosition);
        }
        if (maxResult != null) {
            q.setMaxResults(maxResult);
        }
        return new ArrayList<>(q.getResultList());
    }

    @Override
    public List<Siplog> findBy(String entidadeCodigo, String registro, TipoLog tipoLog, Date dataInicial, Date dataFinal) {
        // The prefix entity;registro; narrows the result to one worker's rows across all actions.
        return em.createQuery(SELECT + "AND s.chave LIKE :prefixo AND s.date BETWEEN :ini AND :fim "
                + "ORDER BY s.date, s.hour, s.codigo", Siplog.class)
                .setParameter("tabela", tipoLog.getTableName()).setParameter("prefixo", entidadeCodigo + ";" + registro + ";%")
                .setParameter("ini", dataInicial).setParameter("fim", dataFinal).getResultList();
    }

    @Override
    public String findChaveBy(TrabalhadorPK trabalhadorPK, String codigoEvento, Date data) {
        String chave = trabalhadorPK.getEntidade() + ";" + trabalhadorPK.getRegistro() + ";" + codigoEvento + ";"
                + new SimpleDateFormat("dd/MM/yyyy").format(data);
        // Returns the built key only when at least one FALTA log row has exactly that key;
        // otherwise returns null.
        return findBy(chave, TipoLog.FALTA.getTableName()).isEmpty() ? null : chave;
    }

    @Override
    public String getQueryNativeBy(String entidadeCodigo, TipoLog tipoLog) {
        // Passes the text ":action" where the next overload passes the action's ordinal as digits.
        return SiplogTable.sqlNativeLogs(tipoLog.getTableName(), ":action", "");
    }

    @Override
    public String getQueryNativeBy(String entidadeCodigo, TipoLog tipoLog, SiplogAction action) {
        return SiplogTable.sqlNativeLogs(tipoLog.getTableName(), String.valueOf(action.ordinal()), "");
    }

    @Override
    public String getValorOfLog(String campo, String log, String separador) {
        // Tries, in order, the new value of a changed field, then a plain "CAMPO=" line, then a
        // Mantido value. Example: "SALARIO -> Velho=100 -> Novo=200" with campo "SALARIO" gives
        // "200", and "SALARIO=150" gives "150".
        String valor = find(campo + "\\s*->\\s*Velho=.*?->\\s*Novo=", log, separador);
        if (valor == null) {
            valor = find(campo + "\\s*=", log, separador);
        }
        return valor != null ? valor : getMantido(campo, log, separador);
    }

    @Override
    public String getValorMantidoOfLog(String campo, String log, String separador) {
        // Uses the same sources minus the changed-field one, with Mantido tried first and a plain
        // line second.
        String valor = getMantido(campo, log, separador);
        return valor != null ? valor : find(campo + "\\s*=", log, separador);
    }

    private String getMantido(String campo, String log, String separador) {
        return find(campo + "\\s*->\\s*Mantido=", log, separador);
    }

    private static String find(String prefixo, String log, String separador) {
        if (log == null) {
            return null;
        }
        // Without a separator the value runs to the end of its line. With one it stops lazily at
        // the first separator or line end, so separator ";" on "CAMPO=abc;def" gives "abc".
        String valor = separador == null ? "(.*)$" : "(.+?)(?:" + separador + "|$)";
        // Multiline mode makes ^ and $ line anchors, so the field must open a line after optional
        // whitespace. campo and separator go in unquoted, so regex characters such as "." or "|"
        // in them act as syntax.
        Matcher m = Pattern.compile("(?m)^\\s*" + prefixo + "\\s*" + valor).matcher(log);
        // Only the first matching line counts, and its value is trimmed.
        return m.find() ? m.group(1).trim() : null;
    }
}
