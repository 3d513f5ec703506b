/*
 * Read access to workers: by primary key, with chosen associations initialised or fetched in the
 * same query, by registration number and contract, or by an identification whose kind is picked
 * with the TIPO_IDENTIFICACAO constants.
 */
package br.com.zalleto.sip.business.api;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.enums.EntitiesOfTrabalhador;
import javax.ejb.Local;

/** Reading of workers' contracts. */
@Local
public interface TrabalhadorService {

    /**
     * Identification kinds for getBy and doesExistBy; 1 means identificacao holds the registro,
     * and a kind outside 1 to 4 is refused with BusinessException.
     */
    int TIPO_IDENTIFICACAO_REGISTRO = 1;
    /**
     * 2 means identificacao holds a CPF.
     */
    int TIPO_IDENTIFICACAO_CPF = 2;
    /**
     * 3 means identificacao holds a PIS number.
     */
    int TIPO_IDENTIFICACAO_PIS = 3;
    /** "matricula-contrato". */
    int TIPO_IDENTIFICACAO_MATRICULA_CONTRATO = 4;

    /** The worker, or null. */
    Trabalhador findBy(TrabalhadorPK pk);

    /** The worker with the named associations initialised, or null. */
    Trabalhador findBy(TrabalhadorPK pk, EntitiesOfTrabalhador... entities);

    /** The worker of an entity by registration number and contract, associations initialised; null if none. */
    Trabalhador findBy(String entidadeCodigo, Integer matricula, Short contrato, EntitiesOfTrabalhador... entities);

    /** As findBy, the associations fetched in the same query. */
    Trabalhador findWithFetchBy(TrabalhadorPK pk, EntitiesOfTrabalhador... entities);

    /** A worker holding only key, matricula and contrato; null if none. */
    Trabalhador findJustMatriculaContratoBy(TrabalhadorPK pk);

    /**
     * The worker named by an identification of the given kind (TIPO_* constants).
     * @throws BusinessException when the kind is unknown or no single worker matches
     */
    Trabalhador getBy(Integer tipoIdentificacao, String entidadeCodigo, String identificacao) throws BusinessException;

    /** Whether getBy would find a worker. */
    boolean doesExistBy(Integer tipoIdentificacao, String entidadeCodigo, String identificacao) throws BusinessException;
}
