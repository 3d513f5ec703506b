/*
 * Groups five admission-related dates of a worker into one read-only object. Each date is stored
 * as passed, so any of them may be null, and no order among them is enforced.
 */
package br.com.zalleto.sipweb.vo.ws.pressem;

import java.util.Date;

public class DadosAdmissaoVo {

    private final Date dataAdmissao;
    private final Date dataAdmissaoUltimoCargo;
    private final Date dataNomeacao;
    private final Date dataPosse;
    private final Date dataExercicio;

    public Date getDataAdmissao() {
        return dataAdmissao;
    }

    public Date getDataAdmissaoUltimoCargo() {
        return dataAdmissaoUltimoCargo;
    }

    public Date getDataNomeacao() {
        return dataNomeacao;
    }

    public Date getDataPosse() {
        return dataPosse;
    }

    public Date getDataExercicio() {
        return dataExercicio;
    }

    /**
     * All five parameters are Dates. Swapping two at a call site still compiles but stores the
     * values under the wrong fields.
     */
    public DadosAdmissaoVo(Date dataAdmissao, Date dataAdmissaoUltimoCargo, Date dataNomeacao, Date dataPosse, Date dataExercicio) {
        this.dataAdmissao = dataAdmissao;
        this.dataAdmissaoUltimoCargo = dataAdmissaoUltimoCargo;
        this.dataNomeacao = dataNomeacao;
        this.dataPosse = dataPosse;
        this.dataExercicio = dataExercicio;
    }
}
