/*
 * Gson deserializer that turns one JSON row into a NotaEmpenho. It first copies every property
 * into a case-insensitive map of trimmed text, then reads each field by its alias, parsing the
 * date and the value from text. A key absent from the row leaves its field null.
 */
package br.com.zalleto.sipweb.vo.go.tcetcm;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TreeMap;

/** Reads a SCPI row (keys as the SQL aliases, any case) into a NotaEmpenho. */
public class NotaEmpenhoTypeAdapter implements JsonDeserializer<NotaEmpenho> {

    @Override
    public NotaEmpenho deserialize(JsonElement json, Type type, JsonDeserializationContext ctx) {
        // CASE_INSENSITIVE_ORDER lets "Codorgao" find CODORGAO or codOrgao, whatever case the row
        // uses.
        Map<String, String> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, JsonElement> e : ((JsonObject) json).entrySet()) {
            // JSON null stays null; any other value is taken as trimmed text, so numbers and text
            // are read alike.
            row.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString().trim());
        }
        NotaEmpenho n = new NotaEmpenho();
        n.setCodPrograma(row.get("CodPrograma"));
        n.setCodOrgao(row.get("Codorgao"));
        n.setCodUnidade(row.get("CodUnidade"));
        n.setCodFuncao(row.get("CodFuncao"));
        n.setCodSubFuncao(row.get("CodSubfuncao"));
        n.setNaturezaAcao(row.get("NaturezaAcao"));
        n.setNumeroSequencialProjetoAtividade(row.get("nrSequencialProjetoAtividade"));
        n.setElementoDespesa(row.get("ElementoDespesa"));
        n.setSubElementoDespesa(row.get("SubelementoDespesa"));
        n.setNumeroEmpenho(row.get("NroEmpenho"));
        String data = row.get("DtEmpenho");
        try {
            // A slash picks "dd/MM/yyyy", otherwise "yyyy-MM-dd" is used. DateFormat.parse reads
            // only the leading date and ignores text after it; a value that fails, a blank one
            // included, is rethrown as JsonParseException.
            n.setDataEmpenho(data == null ? null : new SimpleDateFormat(data.contains("/") ? "dd/MM/yyyy" : "yyyy-MM-dd").parse(data));
        } catch (ParseException e) {
            throw new JsonParseException(e);
        }
        String valor = row.get("ValorTotalEmpenho");
        // A decimal comma becomes a point before parsing, e.g. "1234,56" gives 1234.56.
        n.setValorTotalEmpenho(valor == null ? null : Double.valueOf(valor.replace(",", ".")));
        return n;
    }
}
