/*
 * BusinessException subclass for refused requests. Besides the public message constructor, static
 * factories each return a fresh instance with a fixed Portuguese text. Only createMesEncerrado
 * fills values into its text. Callers throw the result, so each call yields an independent
 * exception.
 */
package br.com.zalleto.sipweb.exception;

import br.com.zalleto.sip.business.util.exception.BusinessException;

/** A worker's request refused by a rule of the portal. */
public class SolicitacaoSipwebException extends BusinessException {

    private static final long serialVersionUID = 1L;

    public SolicitacaoSipwebException(String message) {
        super(message);
    }

    public static SolicitacaoSipwebException createSituacaoTrabalhadorInvalida() {
        return new SolicitacaoSipwebException("A situação do trabalhador não permite esta solicitação.");
    }

    /**
     * The values are joined by string concatenation; for example, mes "março" and diaLimite 10
     * give "...para o mês março foram encerradas no dia 10." A null diaLimite prints as "null".
     */
    public static SolicitacaoSipwebException createMesEncerrado(String mes, Short diaLimite) {
        return new SolicitacaoSipwebException("As solicitações para o mês " + mes + " foram encerradas no dia " + diaLimite + ".");
    }

    public static SolicitacaoSipwebException createSubdivisaoSemResponsavel() {
        return new SolicitacaoSipwebException("A subdivisão ou unidade do trabalhador não possui responsável cadastrado.");
    }

    public static SolicitacaoSipwebException createFaltaAbonadaRetroativa() {
        return new SolicitacaoSipwebException("A data do abono não pode ser anterior à data atual.");
    }

    public static SolicitacaoSipwebException createGozoDuplicado() {
        return new SolicitacaoSipwebException("Já existe uma solicitação com este período de gozo.");
    }

    public static SolicitacaoSipwebException createGozoInvalido() {
        return new SolicitacaoSipwebException("O fim do gozo não pode ser anterior ao início.");
    }
}
