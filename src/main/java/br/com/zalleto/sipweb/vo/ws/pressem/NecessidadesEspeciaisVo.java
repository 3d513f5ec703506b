/*
 * Holds a person's special-needs profile: a serious-illness flag, a free-text physical deficiency,
 * the DeficienciaRais classification kept as its description, five per-kind deficiency flags and a
 * CID code. Only the classification is transformed. The flags stay nullable Booleans, so readers
 * must tell null apart from false.
 */
package br.com.zalleto.sipweb.vo.ws.pressem;

import br.com.zalleto.sip.persistence.entity.DeficienciaRais;

public class NecessidadesEspeciaisVo {

    private final Boolean haMolestiaGrave;
    private final String deficienciaFisica;
    private final String deficienciaRais;
    private final Boolean haDeficienciaFisica;
    private final Boolean haDeficienciaVisual;
    private final Boolean haDeficienciaAuditiva;
    private final Boolean haDeficienciaMental;
    private final Boolean haDeficienciaIntelectual;
    private final String cidDeficiencia;

    /**
     * There are nine positional parameters and six of them are Boolean, so argument order at call
     * sites decides which flag is set, and a swap compiles silently.
     */
    public NecessidadesEspeciaisVo(Boolean haMolestiaGrave, String deficienciaFisica, DeficienciaRais deficienciaRais, Boolean haDeficienciaFisica, Boolean haDeficienciaVisual,
            Boolean haDeficienciaAuditiva, Boolean haDeficienciaMental, Boolean haDeficienciaIntelectual, String cidDeficiencia) {
        this.haMolestiaGrave = haMolestiaGrave;
        this.deficienciaFisica = deficienciaFisica;
        // A null classification yields a null description without a dereference. Otherwise only
        // the description text is kept, not the object itself.
        this.deficienciaRais = deficienciaRais == null ? null : deficienciaRais.getDescricao();
        this.haDeficienciaFisica = haDeficienciaFisica;
        this.haDeficienciaVisual = haDeficienciaVisual;
        this.haDeficienciaAuditiva = haDeficienciaAuditiva;
        this.haDeficienciaMental = haDeficienciaMental;
        this.haDeficienciaIntelectual = haDeficienciaIntelectual;
        this.cidDeficiencia = cidDeficiencia;
    }

    public Boolean getHaMolestiaGrave() {
        return haMolestiaGrave;
    }

    public String getDeficienciaFisica() {
        return deficienciaFisica;
    }

    public String getDeficienciaRais() {
        return deficienciaRais;
    }

    public Boolean getHaDeficienciaFisica() {
        return haDeficienciaFisica;
    }

    public Boolean getHaDeficienciaVisual() {
        return haDeficienciaVisual;
    }

    public Boolean getHaDeficienciaAuditiva() {
        return haDeficienciaAuditiva;
    }

    public Boolean getHaDeficienciaMental() {
        return haDeficienciaMental;
    }

    public Boolean getHaDeficienciaIntelectual() {
        return haDeficienciaIntelectual;
    }

    public String getCidDeficiencia() {
        return cidDeficiencia;
    }
}
