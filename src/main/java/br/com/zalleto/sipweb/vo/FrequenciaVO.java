/*
 * Mutable absence record with Lombok getters, setters and a no-args constructor. The positional
 * constructors trim chave into a string and derive tipoEnum from tipo. equals and hashCode use
 * only tipo and chave, so a Set or Map keeps one record per kind and key whatever the dates. The
 * doctor constructor also stores medico as a string.
 */
package br.com.zalleto.sipweb.vo;

import br.com.zalleto.sipweb.vo.ws.afastamento.CidWsVo;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** An absence period (férias, leave, absence, premium leave) of the attendance feed; one per kind and key. */
@Getter
@Setter
@NoArgsConstructor
public class FrequenciaVO {

    private String entidade;
    private String registro;
    private String chave;
    private Integer matricula;
    private Short contrato;
    private Date dataInicial;
    private Date dataFinal;
    private Integer tipo;
    private TipoAusencia tipoEnum;
    private String motivo;
    private Date dataDaAlteracao;
    private String subtipo;
    private Integer codigoReduzido;
    private Double qtdHorasFalta;
    private String codigoFalta;
    private Boolean faltaMeioDia;
    private Integer faltaMeioDiaPeriodo;
    /** Doctor of a leave; its CIDs are looked up when set. */
    private String medico;
    private List<CidWsVo> cidsMedico;

    public FrequenciaVO(String entidade, String registro, Integer matricula, Short contrato, Object chave,
            Date dataInicial, Date dataFinal, Integer tipo, String motivo) {
        this.entidade = entidade;
        this.registro = registro;
        this.matricula = matricula;
        this.contrato = contrato;
        // Any key type is accepted and reduced to trimmed text: Integer 42 gives "42", and " 42 "
        // gives "42". Null stays null.
        this.chave = chave == null ? null : String.valueOf(chave).trim();
        this.dataInicial = dataInicial;
        this.dataFinal = dataFinal;
        this.tipo = tipo;
        // tipoEnum is computed only here, so a later setTipo does not change it.
        this.tipoEnum = TipoAusencia.of(tipo);
        this.motivo = motivo;
    }

    /** A leave with its doctor (MOVTOSEFIP.MEDICO), whose CIDs the feed adds. */
    public FrequenciaVO(String entidade, String registro, Integer matricula, Short contrato, Object chave,
            Date dataInicial, Date dataFinal, Integer tipo, String motivo, Integer medico) {
        this(entidade, registro, matricula, contrato, chave, dataInicial, dataFinal, tipo, motivo);
        // The doctor code is kept as text: 123 becomes "123", and null stays null.
        this.medico = medico == null ? null : medico.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Two records with the same tipo and chave are equal even when their dates, motivo or
        // medico differ; two null keys of the same tipo are also equal.
        return o instanceof FrequenciaVO && Objects.equals(tipo, ((FrequenciaVO) o).tipo)
                && Objects.equals(chave, ((FrequenciaVO) o).chave);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals; changing tipo or chave on an object already in
        // a HashSet makes it unreachable there.
        return Objects.hash(tipo, chave);
    }
}
