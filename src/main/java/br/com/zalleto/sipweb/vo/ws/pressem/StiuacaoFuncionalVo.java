/*
 * Converts a functional-situation entity into a code and description pair for the service payload,
 * and leaves both null when no situation is given.
 */
package br.com.zalleto.sipweb.vo.ws.pressem;

import br.com.zalleto.sip.persistence.entity.SituacaoFuncional;

public class StiuacaoFuncionalVo {

    private final String codigo;
    private final String nome;

    public StiuacaoFuncionalVo(SituacaoFuncional situacaoFuncional) {
        if (situacaoFuncional != null) {
            // The code is the constant's ordinal position, so reordering or inserting constants in
            // SituacaoFuncional changes the codes sent.
            this.codigo = String.valueOf(situacaoFuncional.ordinal());
            this.nome = situacaoFuncional.getDescricao();
        } else {
            this.codigo = null;
            this.nome = null;
        }

    }

    public String getCodigo() {
        return codigo;
    }

    public String getNome() {
        return nome;
    }

}
