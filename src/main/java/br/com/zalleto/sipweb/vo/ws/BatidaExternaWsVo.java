/*
 * Mutable punch from an outside clock, identified by card number rather than by entity and
 * registro; the constructor turns the dates into text.
 */
package br.com.zalleto.sipweb.vo.ws;

import java.text.SimpleDateFormat;
import java.util.Date;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A punch identified by card number, as an outside clock sends it; dates as text like BatidaWsVo. */
@Getter
@Setter
@NoArgsConstructor
public class BatidaExternaWsVo {

    private String numeroCartao;
    private String dataHora;
    private Double latitude;
    private Double longitude;
    private String ip;
    private Integer tipoBatida;
    private String dataReferencia;

    public BatidaExternaWsVo(String numeroCartao, Date dataHora, Double latitude, Double longitude, String ip,
            Integer tipoBatida, Date dataReferencia) {
        this.numeroCartao = numeroCartao;
        // Both dates become text in the JVM default time zone; "dd-MM-yyyy HH:mm" keeps minutes,
        // so seconds are dropped.
        this.dataHora = new SimpleDateFormat("dd-MM-yyyy HH:mm").format(dataHora);
        this.latitude = latitude;
        this.longitude = longitude;
        this.ip = ip;
        this.tipoBatida = tipoBatida;
        this.dataReferencia = new SimpleDateFormat("dd-MM-yyyy").format(dataReferencia);
    }
}
