/*
 * Handles leave requests. They are listed by entity and registration number, newest first, and
 * saved through a clone. A null protocol marks a new request, which gets a protocol from
 * SolicitacaoBase, and its attached PDF, if any, gets an id from the GEN_SIPWEB_SOLICITACAO_PDF
 * generator. Every save, new or existing, resets the request date and sets the RH situation to
 * PENDENTE, with no check on the worker. Requests are removed by protocol.
 */
package br.com.zalleto.sipweb.impl;

import br.com.zalleto.sip.business.api.GenIdService;
import br.com.zalleto.sip.persistence.entity.SipwebSolicitacaoAfastamento;
import br.com.zalleto.sip.persistence.entity.SipwebSolicitacaoSituacao;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sipweb.api.SolicitacaoAfastamentoService;
import br.com.zalleto.sipweb.exception.SolicitacaoSipwebException;

import java.util.Date;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
public class SolicitacaoAfastamentoServiceImpl implements SolicitacaoAfastamentoService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @EJB
    private SolicitacaoBase solicitacaoBase;

    @EJB
    private GenIdService genIdService;

    @Override
    public List<SipwebSolicitacaoAfastamento> getSolicitacoes(Trabalhador trabalhador) {
        String jpql = "SELECT s FROM SipwebSolicitacaoAfastamento s WHERE s.entidade = :entidade "
            + "  AND s.registro = :registro ORDER BY s.dataSolicitacao DESC";
        return em.createQuery(jpql, SipwebSolicitacaoAfastamento.class)
            .setParameter("entidade", trabalhador.getTrabalhadorPK().getEntidade())
            .setParameter("registro", trabalhador.getTrabalhadorPK().getRegistro())
            .getResultList();
    }

    @Override
    public SipwebSolicitacaoAfastamento salvarSolicitacao(SipwebSolicitacaoAfastamento solicitacao) throws CloneNotSupportedException {

        SipwebSolicitacaoAfastamento clone = (SipwebSolicitacaoAfastamento) solicitacao.clone();

        // Only null counts as new, so an empty protocol string is merged.
        boolean isNew = clone.getProtocolo() == null;

        if (isNew) {
            clone.setProtocolo(solicitacaoBase.gerarProtocolo());
            if (clone.getSolicitacaoPdf() != null) {
                // The PDF id is drawn only for new requests, before persist.
                clone.getSolicitacaoPdf().setId(genIdService.getNext("GEN_SIPWEB_SOLICITACAO_PDF").intValue());
            }
        }
        // This also applies to updates, so editing a request moves its date and sends the RH
        // situation back to PENDENTE.
        clone.setDataSolicitacao(new Date());
        clone.setSituacaoRh(SipwebSolicitacaoSituacao.PENDENTE);

        if (isNew) {
            em.persist(clone);
        } else {
            em.merge(clone);
        }

        return clone;
    }

    @Override
    public void removerSolicitacao(SipwebSolicitacaoAfastamento solicitacao) throws SolicitacaoSipwebException {
        try {
            // The protocol is used as the primary key. Any exception raised here is printed and
            // rethrown as SolicitacaoSipwebException.
            em.remove(em.getReference(SipwebSolicitacaoAfastamento.class, solicitacao.getProtocolo()));
        } catch (Exception e) {
            e.printStackTrace();
            throw new SolicitacaoSipwebException("Não foi possível excluir a solicitação");
        }
    }
}
