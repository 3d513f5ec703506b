/*
 * Turns an edited cadastral entity into a SolicitacaoAlteracaoCadastralRegistro that names the key
 * column and value identifying its row. create dispatches on the runtime type and delegates to
 * add. Types with a composite key give their item under "ITEM", and the others give their numeric
 * id as a string under "ID".
 */
package br.com.zalleto.sipweb.util;

import br.com.zalleto.sip.persistence.entity.CursoExtraCurricular;
import br.com.zalleto.sip.persistence.entity.Dependente;
import br.com.zalleto.sip.persistence.entity.EmpregoAnterior;
import br.com.zalleto.sip.persistence.entity.EnsinoSuperior;
import br.com.zalleto.sip.persistence.entity.SolicitacaoAlteracaoCadastralRegistro;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorConta;
import br.com.zalleto.sip.persistence.entity.TrabalhadorEstadoSaoPaulo;
import br.com.zalleto.sip.persistence.entity.TrabalhadorIdioma;

public class SolicitacaoAlteracaoCadastroRegistroFactory {

    /**
     * Returns null for Trabalhador and TrabalhadorEstadoSaoPaulo, so callers must handle null. An
     * unlisted type throws IllegalArgumentException naming its class, and a null argument fails on
     * o.getClass() with NullPointerException.
     */
    public static SolicitacaoAlteracaoCadastralRegistro create(Object o) {
        if (o instanceof Trabalhador) {
            return null;
        } else if (o instanceof TrabalhadorEstadoSaoPaulo) {
            return null;
        } else if (o instanceof Dependente) {
            return add("ITEM", ((Dependente) o).getDependentesPK().getItem());
        } else if (o instanceof EnsinoSuperior) {
            return add("ID", Integer.toString(((EnsinoSuperior) o).getId()));
        } else if (o instanceof CursoExtraCurricular) {
            return add("ID", Integer.toString(((CursoExtraCurricular) o).getId()));
        } else if (o instanceof TrabalhadorIdioma) {
            return add("ID", Integer.toString(((TrabalhadorIdioma) o).getId()));
        } else if (o instanceof TrabalhadorConta) {
            return add("ITEM", ((TrabalhadorConta) o).getTrabalhadorContaPK().getItem());
        } else if (o instanceof EmpregoAnterior) {
            return add("ID", Integer.toString(((EmpregoAnterior) o).getId().intValue()));
        } else {
            throw new IllegalArgumentException(
                    "Não foi possível criar um SolicitacaoAlteracaoCadastralRegistro com a classe "
                    + o.getClass().getSimpleName());
        }
    }

    /**
     * Creates a new record with only coluna and objetoValor set; an EnsinoSuperior with id 7
     * yields coluna "ID" and value "7".
     */
    private static SolicitacaoAlteracaoCadastralRegistro add(String coluna, Object valor) {
        SolicitacaoAlteracaoCadastralRegistro registro = new SolicitacaoAlteracaoCadastralRegistro();
        registro.setColuna(coluna);
        registro.setObjetoValor(valor);
        return registro;
    }
}
