/*
 * Mutable punch exchanged with the web service, with the dates kept as text. It can be built by
 * the builder, by the all-args constructor from text, or by the Date constructor, which formats
 * the dates first.
 */
package br.com.zalleto.sipweb.vo.ws;

import java.text.SimpleDateFormat;
import java.util.Date;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A punch as the web service sends and reads it; dates as text, "dd-MM-yyyy HH:mm" and "dd-MM-yyyy". */
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class BatidaWsVo {

    private String dataHora;
    private Double latitude;
    private Double longitude;
    private String ip;
    private String entidadeCodigo;
    private String registro;
    private Integer tipoBatida;
    private String dataReferencia;
    private TipoColetor tipoColetor;

    public BatidaWsVo(Date dataHora, Double latitude, Double longitude, String ip, String entidadeCodigo, String registro,
            Integer tipoBatida, Date dataReferencia) {
        // Delegates to the all-args constructor; a null dataReferencia stays null, tipoColetor is
        // left null, and times are formatted in the JVM default time zone.
        this(new SimpleDateFormat("dd-MM-yyyy HH:mm").format(dataHora), latitude, longitude, ip, entidadeCodigo, registro,
                tipoBatida, dataReferencia == null ? null : new SimpleDateFormat("dd-MM-yyyy").format(dataReferencia), null);
    }

    /** Device that took the punch; the code is kept in PONTO_WEB.TIPO_COLETOR. */
    public enum TipoColetor {
        /**
         * getCodigo gives the stored code, which for APLICATIVO differs from the constant name.
         */
        WEB("WEB"), APLICATIVO("APP");

        private final String codigo;

        TipoColetor(String codigo) { this.codigo = codigo; }

        public String getCodigo() { return codigo; }
    }
}
