/*
 * Declares the local contract for ProcedimentoAdministrativo cases and their parts: movement types
 * and natures as lookup tables, involved parties, dated movements with attached documents, and
 * searches over cases. Saving a case returns a ProcedimentoAdministrativo, and envolvidos and
 * movements are saved against a case id, so a new case is saved before its parts can reference it.
 */
package br.com.zalleto.sipweb.api;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.DocumentoMovimentoProcedimentoAdministrativo;
import br.com.zalleto.sip.persistence.entity.EnvolvidoProcedimentoAdministrativo;
import br.com.zalleto.sip.persistence.entity.MovimentoProcedimentoAdministrativo;
import br.com.zalleto.sip.persistence.entity.NaturezaProcedimentoAdministrativo;
import br.com.zalleto.sip.persistence.entity.ProcedimentoAdministrativo;
import br.com.zalleto.sip.persistence.entity.TipoMovimentoProcedimentoAdministrativo;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;

import java.util.Date;
import java.util.List;

import javax.ejb.Local;

@Local
public interface ProcedimentoAdministrativoService {

    /**
     * Overloaded with the no-argument getTiposMovimentos further down.
     */
    public List<TipoMovimentoProcedimentoAdministrativo> getTiposMovimentos(String nome);

    public void salvarTipoMovimentacao(TipoMovimentoProcedimentoAdministrativo tma);

    public List<NaturezaProcedimentoAdministrativo> getNaturezas(String nome);

    public List<EnvolvidoProcedimentoAdministrativo> getEnvolvidos(int codigo);

    /**
     * Returns the saved case and may raise BusinessException; the save for envolvidos below takes
     * only the case id and a list and declares no checked exception.
     */
    public ProcedimentoAdministrativo salvarProcedimentoAdministrativo(ProcedimentoAdministrativo procedimento) throws BusinessException;

    public void salvarEnvolvidos(int procedimentoId, List<EnvolvidoProcedimentoAdministrativo> envolvidos);

    public MovimentoProcedimentoAdministrativo salvarMovimento(MovimentoProcedimentoAdministrativo mpa) throws BusinessException;

    /**
     * The list form declares the same BusinessException as the single salvarMovimento.
     */
    public void salvarMovimentos(List<MovimentoProcedimentoAdministrativo> movimentos) throws BusinessException;

    /**
     * Filters by case id, a date range, a movement type code and a description; the int type code
     * cannot be null, unlike the dates and text.
     */
    public List<MovimentoProcedimentoAdministrativo> getMovimentos(int procedimentoId, Date dataInicio, Date dataFim, int tipo, String descricao);

    public void removerMovimento(MovimentoProcedimentoAdministrativo movimento);

    public List<MovimentoProcedimentoAdministrativo> getMovimentos(int procedimentoId);

    /**
     * Tipo, natureza and situacao are primitive ints, so every call supplies a number for each,
     * while the worker key, envolvido text and dates are references that may be null.
     */
    public List<ProcedimentoAdministrativo> getProcedimentos(TrabalhadorPK trabalhadorPK, int tipo, int natureza, String envolvido, Date dataInicio, Date dataFim, int situacao);

    public List<TipoMovimentoProcedimentoAdministrativo> getTiposMovimentos();

    public List<DocumentoMovimentoProcedimentoAdministrativo> getDocumentosMovimentos(int movimentoId);

    public void excluirTipoMovimentacao(TipoMovimentoProcedimentoAdministrativo tipoMovimentacao);

    public void salvarNatureza(NaturezaProcedimentoAdministrativo natureza);

    /**
     * Overloads getNaturezas(String) with an extra referencia string.
     */
    public List<NaturezaProcedimentoAdministrativo> getNaturezas(String nome, String referencia);

    public void excluirNatureza(NaturezaProcedimentoAdministrativo natureza);

    public ProcedimentoAdministrativo getProcedimento(int procedimentoId) throws BusinessException;

    public void excluirProcedimentoAdministrativo(ProcedimentoAdministrativo procedimento) throws BusinessException;

}
