/*
 * Declares the local EJB contract for AvaliacaoDesempenho records. It lists them for a pair of
 * Trabalhador entities, reads the forms, the questions of a form and the answers of an evaluation,
 * saves an evaluation, and builds a report as a File. Each question or answer lookup takes an
 * entity returned by an earlier call, a form or an evaluation.
 */
package br.com.zalleto.sipweb.api;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.AvaliacaoDesempenho;
import br.com.zalleto.sip.persistence.entity.AvaliacaoDesempenhoFormulario;
import br.com.zalleto.sip.persistence.entity.AvaliacaoDesempenhoPergunta;
import br.com.zalleto.sip.persistence.entity.AvaliacaoDesempenhoResposta;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.vo.EntidadeMinVo;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.ejb.Local;

@Local
public interface AvaliacaoDesempenhoService {

    List<AvaliacaoDesempenho> getAvaliacoesDesempenho(Trabalhador trabalhador, Trabalhador avaliador);

    List<AvaliacaoDesempenhoFormulario> getFormularios();

    List<AvaliacaoDesempenhoPergunta> getPerguntas(AvaliacaoDesempenhoFormulario formulario);

    void salvarAvaliacao(AvaliacaoDesempenho avaliacao);

    List<AvaliacaoDesempenhoResposta> getRespostas(AvaliacaoDesempenho avaliacao);

    /**
     * Declares the checked BusinessException and IOException, and returns a java.io.File rather
     * than a stream like the other report services.
     */
    File getRelatorioAvaliacaoDesempenho(EntidadeMinVo entidade, AvaliacaoDesempenho avaliacao) throws BusinessException, IOException;

}
