/*
 * Validates a leave request received as an AfastamentoAddWsVo, builds a MovimentoSefip from the
 * reference records it names, saves it through AfastamentoService and returns a summary of the
 * saved record. The bean also offers three read queries that return summaries of existing records.
 * processar calls validar first, so the lookups and the save run only when every check passed. The
 * bean is stateless and its methods run with any caller transaction suspended, so the injected
 * services act under their own transaction settings.
 */
package br.com.zalleto.sipweb.impl.ws.afastamento;

import br.com.zalleto.sip.business.afastamento.AfastamentoService;
import br.com.zalleto.sip.business.afastamento.CausaService;
import br.com.zalleto.sip.business.afastamento.CodigoAfastamentoService;
import br.com.zalleto.sip.business.afastamento.CodigoMovimentoSefipService;
import br.com.zalleto.sip.business.afastamento.MedicoService;
import br.com.zalleto.sip.business.api.TrabalhadorService;
import br.com.zalleto.sip.business.documentacao.TipoDocumentoService;
import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.persistence.entity.MovimentoSefip;
import br.com.zalleto.sip.persistence.entity.MovimentoSefipDocumentoRetorno;
import br.com.zalleto.sip.persistence.entity.MovimentoSefipDocumentoSaida;
import br.com.zalleto.sip.persistence.entity.SefipReduzidoPK;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.entity.TrabalhadorSituacao;
import br.com.zalleto.sipweb.impl.afastamento.CidServiceImpl;
import br.com.zalleto.sipweb.vo.ws.afastamento.AfastamentoAddWsVo;
import br.com.zalleto.sipweb.vo.ws.afastamento.AfastamentoResponseWsVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@LocalBean
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class AfastamentoWsService{

    /**
     * Used only by the three getBy queries; processar saves through afastamentoService instead.
     */
    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    /**
     * Resolves and checks CID codes for both the doctor and the expert.
     */
    @EJB
    CidServiceImpl cidService;
    @EJB
    TrabalhadorService trabalhadorService;
    @EJB
    CodigoAfastamentoService codigoAfastamentoService;
    @EJB
    CausaService causaService;
    @EJB
    CodigoMovimentoSefipService codigoMovimentoSefipService;
    @EJB
    TipoDocumentoService tipoDocumentoService;
    @EJB
    AfastamentoService afastamentoService;
    @EJB
    MedicoService medicoService;

    /**
     * The method gets its result in three steps: validation, a build from looked-up entities, then
     * a save. dataSaida is used as the movement's start date and as the exit document date.
     * dataRetorno is used as the end date and as the return document date. The CID lookups are
     * skipped when their codes are null, which matches validation. The doctor and expert lookups
     * run even when their codes are null or 0.
     */
    public AfastamentoResponseWsVo processar(AfastamentoAddWsVo afastamentoWsVo, String usuarioLogado)
            throws BusinessExceptionList, BusinessException {
        // Throws BusinessExceptionList before any lookup if a check fails, so the builder never
        // sees an unknown worker, cause or SEFIP code.
        validar(afastamentoWsVo);
        
        // The Builder's fixed arguments are the worker, the reduced SEFIP code keyed by entity
        // plus code, the cause, the return movement code, the exit movement code, the exit date
        // and the AFASTADO situation. The return code comes before the exit code in this list.
        MovimentoSefip movimentoSefip = new MovimentoSefip
                .Builder(trabalhadorService.getBy(afastamentoWsVo.getTipoIdentificacaoTrabalhador(), 
                                                  afastamentoWsVo.getEntidade(),
                                                  afastamentoWsVo.getIdentificacaoTrabalhador()), 
                         codigoAfastamentoService.getBy(new SefipReduzidoPK(afastamentoWsVo.getEntidade(), 
                                                                          afastamentoWsVo.getCodigoSefipReduzido())), 
                         causaService.getBy(afastamentoWsVo.getCodigoCausa()), 
                         codigoMovimentoSefipService.getBy(afastamentoWsVo.getCodigoSefipRetorno()), 
                         codigoMovimentoSefipService.getBy(afastamentoWsVo.getCodigoSefipSaida()), 
                         afastamentoWsVo.getDataSaida(), 
                         TrabalhadorSituacao.AFASTADO)
                    .comDocumentacaoSaida(new MovimentoSefipDocumentoSaida(tipoDocumentoService.getBy(afastamentoWsVo.getCodigoTipoDocumentoSaida()), 
                                                                           afastamentoWsVo.getDataSaida(), 
                                                                           afastamentoWsVo.getNumeroDocumentoSaida()))
                    
                    .comMedico(medicoService.findBy(afastamentoWsVo.getCodigoMedico()))
                    .comCidMedico(afastamentoWsVo.getCodigoCidMedico() == null ? null : cidService.findBy(afastamentoWsVo.getCodigoCidMedico()))
                    .comPerito(medicoService.findPeritoBy(afastamentoWsVo.getCodigoPerito()))
                    .comCidPerito(afastamentoWsVo.getCodigoCidPerito() == null ? null : cidService.findBy(afastamentoWsVo.getCodigoCidPerito()))
                    .comDataPericia(afastamentoWsVo.getDataPericia())
                    
                    .comDataFim(afastamentoWsVo.getDataRetorno())
                    .comDataAlta(afastamentoWsVo.getDataAlta())
                    .comDocumentacaoRetorno(new MovimentoSefipDocumentoRetorno(tipoDocumentoService.getBy(afastamentoWsVo.getCodigoTipoDocumentoRetorno()), 
                                                                               afastamentoWsVo.getDataRetorno(), 
                                                                               afastamentoWsVo.getNumeroDocumentoRetorno()))
                    .comNumeroBeneficiarioRetorno(afastamentoWsVo.getNumeroBefinicioRetorno())
                    .comObservacoes(afastamentoWsVo.getObservacoes())
                    .comUsuarioDeInclusaoNoWebService(usuarioLogado)
                    .comDataInclusaoNoWebService(new Date())
                .build();
        
        // Must run before the response is built, because the response reads the id from this same
        // entity after the save.
        afastamentoService.save(movimentoSefip);
        
        
        // The response holds the id, the entity from the worker's key, the registro, matrícula,
        // contrato, name, start date and end date.
        return new AfastamentoResponseWsVo(movimentoSefip.getId(), 
                                           movimentoSefip.getTrabalhador().getTrabalhadorPK().getEntidade(),
                                           movimentoSefip.getRegistro(), 
                                           movimentoSefip.getTrabalhador().getMatricula(), 
                                           movimentoSefip.getTrabalhador().getContrato(),
                                           movimentoSefip.getTrabalhador().getNome(), 
                                           movimentoSefip.getDataInicio(), 
                                           movimentoSefip.getDataFim());
    }

    /**
     * Joins both validation lists. If there is any error, a closing message naming the worker
     * identification goes at the end of the list and the whole list is thrown. For example, an
     * unknown worker plus an unknown doctor code 5 gives three entries: two specific messages and
     * the closing one.
     */
    public void validar(AfastamentoAddWsVo afastamentoWsVo) throws BusinessExceptionList {

        // Errors from the mandatory checks come before those from the optional checks in the
        // thrown list.
        List<BusinessException> excessoes = new ArrayList<>();
        excessoes.addAll(validarDadosObrigatorios(afastamentoWsVo));
        excessoes.addAll(validarDadosNaoObrigatorios(afastamentoWsVo));
        
        if (excessoes != null && excessoes.size() > 0) {
            excessoes.add(new BusinessException(" Não foi possivel lançar o afastamento para o trabalhador "
                    + afastamentoWsVo.getIdentificacaoTrabalhador()));
            throw new BusinessExceptionList(excessoes);
        }

    }

    /**
     * Each failed existence check adds its own message, so one call can report several problems. A
     * BusinessException thrown by any lookup is caught and added, and the checks after it are
     * skipped. If the cause check throws, for example, the exit and return SEFIP codes are not
     * checked.
     */
    public List<BusinessException> validarDadosObrigatorios(AfastamentoAddWsVo afastamentoWsVo) {
        List<BusinessException> excessoes = new ArrayList<>();

        try {
            if (!trabalhadorService.doesExistBy(afastamentoWsVo.getTipoIdentificacaoTrabalhador(), 
                                                afastamentoWsVo.getEntidade(),
                                                afastamentoWsVo.getIdentificacaoTrabalhador())) {
                excessoes.add(new BusinessException("O trabalhador informado não existe.\n"));
            }
            // Uses the same entity-plus-code composite key that processar uses to load the reduced
            // SEFIP code.
            if (!codigoAfastamentoService.doesExistBy(new SefipReduzidoPK(afastamentoWsVo.getEntidade(), 
                                                               afastamentoWsVo.getCodigoSefipReduzido()))) {
                excessoes.add(new BusinessException("O código SEFIP reduzido informado não existe.\n"));
            }
            if (!causaService.doesExistBy(afastamentoWsVo.getCodigoCausa())) {
                excessoes.add(new BusinessException("O código da Causa informado não existe.\n"));
            }
            // The exit and return movement codes are checked against the same code table.
            if (!codigoMovimentoSefipService.doesExistBy(afastamentoWsVo.getCodigoSefipSaida())) {
                excessoes.add(new BusinessException("O código SEFIP de saida informado não existe.\n"));
            }
            if (!codigoMovimentoSefipService.doesExistBy(afastamentoWsVo.getCodigoSefipRetorno())) {
                excessoes.add(new BusinessException("O código SEFIP de retorno informado não existe.\n"));
            }
        } catch (BusinessException e) {
            excessoes.add(e);
        }
        return excessoes;

    }

    /**
     * A numeric code is checked only when it is non-null and above 0, so 0 or a negative value
     * counts as "not informed". A CID code is checked whenever it is non-null. Exceptions from
     * these calls are not caught here and leave validar directly.
     */
    public List<BusinessException> validarDadosNaoObrigatorios(AfastamentoAddWsVo afastamentoWsVo) {
        List<BusinessException> excessoes = new ArrayList<>();
        
        if (afastamentoWsVo.getCodigoTipoDocumentoSaida() != null && afastamentoWsVo.getCodigoTipoDocumentoSaida() > 0) {
            if (!tipoDocumentoService.doesExistBy(afastamentoWsVo.getCodigoTipoDocumentoSaida())) {
                excessoes.add(new BusinessException("O código do Tipo de documento de saida informado não existe.\n"));
            }
        }


        // The flag is passed as the second argument to doesExistBy. It is false for the doctor
        // check and set to true before the expert check, so these two blocks must stay in this
        // order.
        boolean perito = Boolean.FALSE;
        if (afastamentoWsVo.getCodigoMedico() != null && afastamentoWsVo.getCodigoMedico() > 0) {
            if (!medicoService.doesExistBy(afastamentoWsVo.getCodigoMedico(),perito)) {
                excessoes.add(new BusinessException("O código do médico informado não existe.\n"));
            }
        }

        if (afastamentoWsVo.getCodigoCidMedico() != null) {
            if (!cidService.doesExistBy(afastamentoWsVo.getCodigoCidMedico())) {
                excessoes.add(new BusinessException("O código da CID do médico informado não existe.\n"));
            }
        }

        // From here on the flag is true, so the next code is checked as an expert.
        perito = Boolean.TRUE;
        if (afastamentoWsVo.getCodigoPerito() != null && afastamentoWsVo.getCodigoPerito() >  0) {
            if (!medicoService.doesExistBy(afastamentoWsVo.getCodigoPerito(),perito)) {
                excessoes.add(new BusinessException("O código do perito informado não existe.\n"));
            }
        }

        if (afastamentoWsVo.getCodigoCidPerito() != null) {
            if (!cidService.doesExistBy(afastamentoWsVo.getCodigoCidPerito())) {
                excessoes.add(new BusinessException("O código da CID do perito informado não existe.\n"));
            }
        }

        if (afastamentoWsVo.getCodigoTipoDocumentoRetorno() != null && afastamentoWsVo.getCodigoTipoDocumentoRetorno() > 0) {
            if (!tipoDocumentoService.doesExistBy(afastamentoWsVo.getCodigoTipoDocumentoRetorno())) {
                excessoes.add(new BusinessException("O código do Tipo de documento de retorno informado não existe.\n"));
            }
        }
        
        return excessoes;
    }


    /**
     * getSingleResult throws NoResultException when no record matches and NonUniqueResultException
     * when more than one matches.
     */
    public AfastamentoResponseWsVo getBy(Integer codigo) {
        return em.createQuery(AfastamentoResponseWsVo.AfastamentoResponseWsVoSql.GET_BY_CODIGO, AfastamentoResponseWsVo.class)
                .setParameter("codigo", codigo)
                .getSingleResult();
    }

    /**
     * Returns an empty list when the worker has no records.
     */
    public List<AfastamentoResponseWsVo> getBy(TrabalhadorPK pkTrabalhador) {
        return em.createQuery(AfastamentoResponseWsVo.AfastamentoResponseWsVoSql.GET_BY_PKTRABALHADOR, AfastamentoResponseWsVo.class)
                .setParameter("pkTrabalhador", pkTrabalhador)
                .getResultList();
    }

    /**
     * contrato is narrowed to short before binding, so a null contrato throws
     * NullPointerException. Values outside the short range wrap: 40000 becomes -25536.
     */
    public List<AfastamentoResponseWsVo> getBy(String entidade, Integer matricula, Integer contrato) {
        return em.createQuery(AfastamentoResponseWsVo.AfastamentoResponseWsVoSql.GET_BY_ENTIDADE_AND_MATRICULA_CONTRATO, AfastamentoResponseWsVo.class)
                .setParameter("entidade", entidade)
                .setParameter("matricula", matricula)
                .setParameter("contrato", contrato.shortValue())
                .getResultList();
    }


}
