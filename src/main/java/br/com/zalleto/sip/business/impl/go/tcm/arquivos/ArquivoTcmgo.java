/*
 * Base of the TCM-GO writers: turns VOs into fixed-width records, keeps them in memory and writes
 * them out as one file. Subclasses call registros or registro per record type, in order, then
 * escrever, and campo picks the format from each value's runtime type. The record list belongs to
 * the instance and only grows, so one instance serves one file, and referencia must be set before
 * escrever.
 */
package br.com.zalleto.sip.business.impl.go.tcm.arquivos;

import br.com.zalleto.sip.business.impl.go.tcm.TcmgoFormatter;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoReferencia;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Base of the TCM-GO writers: one text file named NOME+MM+YY.txt of records, each the 2-digit
 * type, the fields of its VO in declaration order and a 6-digit sequence, closed by a "99"
 * trailer with the record count. Widths by kind: text 60, number 10, money 13, date 8, flag 1.
 */
public abstract class ArquivoTcmgo<T extends ArquivoTcmgo<T>> {

    protected final TcmgoFormatter formatter;
    protected TcmgoReferencia referencia;
    private final List<String> registros = new ArrayList<>();

    protected ArquivoTcmgo(TcmgoFormatter formatter) {
        this.formatter = formatter;
    }

    @SuppressWarnings("unchecked")
    public T referencia(TcmgoReferencia referencia) {
        this.referencia = referencia;
        return (T) this;
    }

    protected void registro(String tipo, Object... campos) {
        StringBuilder sb = new StringBuilder(tipo);
        for (Object c : campos) {
            sb.append(campo(c));
        }
        // The sequence is taken as size plus one before adding, so it starts at 000001 and runs
        // across all record types of the file.
        registros.add(sb.append(formatter.number(registros.size() + 1, 6)).toString());
    }

    /** One record per VO: the prefix fields, then the VO's fields in declaration order. */
    protected void registros(String tipo, List<?> vos, Object... prefixo) {
        if (vos == null) {
            return;
        }
        for (Object vo : vos) {
            List<Object> campos = new ArrayList<>(java.util.Arrays.asList(prefixo));
            // Only fields declared by the VO's own class are read, not inherited ones; static
            // fields are skipped and private ones are opened with setAccessible.
            for (Field f : vo.getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    try {
                        campos.add(f.get(vo));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            registro(tipo, campos.toArray());
        }
    }

    private String campo(Object c) {
        // A null value matches no instanceof, so it falls through to text and becomes 60 blanks,
        // whether the field is a Date, an Integer or a Boolean.
        if (c instanceof Date) {
            return formatter.date((Date) c);
        }
        // Double, Float and BigDecimal are money in cents at width 13, while other Numbers, such
        // as Integer or Long, are plain digits at width 10.
        if (c instanceof Double || c instanceof Float || c instanceof java.math.BigDecimal) {
            return formatter.money((Number) c, 13);
        }
        if (c instanceof Number) {
            return formatter.number(c, 10);
        }
        if (c instanceof Boolean) {
            return (Boolean) c ? "S" : "N";
        }
        return formatter.text(c == null ? null : c.toString(), 60);
    }

    protected Path escrever(Path dir, String nome) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String r : registros) {
            sb.append(r).append("\r\n");
        }
        sb.append("99").append(formatter.number(registros.size(), 6));
        // Records are joined by CRLF, and the 99 trailer ends the file without a line break.
        // ISO-8859-1 keeps one byte per character, so the widths hold in bytes. With nome ADP and
        // March 2024 the file is ADP0324.txt.
        return Files.write(dir.resolve(nome + referencia.getMes() + referencia.getAnoReduzido() + ".txt"),
                sb.toString().getBytes(StandardCharsets.ISO_8859_1));
    }
}
