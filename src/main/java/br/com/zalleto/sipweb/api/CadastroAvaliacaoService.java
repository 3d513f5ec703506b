/*
 * Declares the local EJB contract for maintaining AvaliacaoQuestionario and Avaliacao entities. It
 * offers save and delete for each, lookups by int code or String cpf, and two Trabalhador lookups
 * by TrabalhadorPK. The save methods take an isNovo flag with the entity, so the caller states
 * whether it is new.
 */
package br.com.zalleto.sipweb.api;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.Avaliacao;
import br.com.zalleto.sip.persistence.entity.AvaliacaoGrupo;
import br.com.zalleto.sip.persistence.entity.AvaliacaoQuestionario;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;

import java.util.List;

import javax.ejb.Local;

@Local
public interface CadastroAvaliacaoService {

    void saveQuestionario(AvaliacaoQuestionario q, boolean isNovo) throws BusinessException;

    void deleteQuestionario(int codigo) throws BusinessException;

    List<AvaliacaoGrupo> getGrupoByQuestionario(int codigo);

    AvaliacaoQuestionario getQuestionarioFetched(int codigo);

    void deleteAvaliacao(int codigo) throws BusinessException;

    void saveAvaliacao(Avaliacao a, boolean isNovo) throws BusinessException;

    /**
     * Despite the name, it takes an int and returns Avaliacao entities, not questionnaires.
     */
    List<Avaliacao> getQuestionarioByAvaliacao(int avaliacao);

    List<AvaliacaoQuestionario> getAvaliacaoQuestionario(String cpf);

    /**
     * Takes the same TrabalhadorPK type as getAvaliadoByRegistro, and both return a single
     * Trabalhador.
     */
    Trabalhador getAvaliadorByRegistro(TrabalhadorPK registro);

    Trabalhador getAvaliadoByRegistro(TrabalhadorPK registro);

}
