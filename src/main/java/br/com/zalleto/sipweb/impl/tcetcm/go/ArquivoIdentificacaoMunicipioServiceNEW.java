/*
 * Builds the municipality identification record for one OrgaoTcmgo and hands it, with the
 * reference period, to ArquivoIdentificacaoDoMunicipio, which gets the target directory through
 * gerarArquivo. The lookup is a single JPQL read, and NOT_SUPPORTED makes it run outside any
 * container transaction.
 */
package br.com.zalleto.sipweb.impl.tcetcm.go;

import br.com.zalleto.sip.business.impl.go.tcm.TcmgoFormatter;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoReferencia;
import br.com.zalleto.sip.business.impl.go.tcm.arquivos.ArquivoIdentificacaoDoMunicipio;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.persistence.vo.go.tcm.ArquivoIdentificacaoDoMunicipioVO;
import br.com.zalleto.sip.persistence.vo.go.tcm.OrgaoTcmgo;

import java.io.IOException;
import java.nio.file.Path;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

/**
 *
 * Identificação do município
 *
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class ArquivoIdentificacaoMunicipioServiceNEW {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    /**
     * The query runs while the builder chain is assembled, so a lookup failure surfaces before
     * gerarArquivo is ever called.
     */
    public void gerar(TcmgoReferencia referencia, Path orgaoDirectory, OrgaoTcmgo orgaoTcmgo) throws BusinessExceptionList, IOException {
        final TcmgoFormatter formatter = new TcmgoFormatter();
        new ArquivoIdentificacaoDoMunicipio(formatter)
            .identificacao(getArquivoIdentificacaoDeMunicipio(orgaoTcmgo.getCodigo()))
            .referencia(referencia)
            .gerarArquivo(orgaoDirectory);
    }

    private ArquivoIdentificacaoDoMunicipioVO getArquivoIdentificacaoDeMunicipio(String codigoOrgao) {
        final String className = ArquivoIdentificacaoDoMunicipioVO.class.getName();
        String ql = "select distinct new "+ className + "(ego.codigoMunicipio, dgo.codigoOrgao, dgo.tipoOrgao) "
                + "from DivisaoTcmgo dgo INNER JOIN dgo.divisao d INNER JOIN d.entidade e INNER JOIN e.tcmGo ego "
                + "where dgo.codigoTcmgo = :codigoOrgao ";

        // getSingleResult needs exactly one row after distinct: no match throws NoResultException,
        // and several distinct triples throw NonUniqueResultException.
        return em.createQuery(ql, ArquivoIdentificacaoDoMunicipioVO.class)
            .setParameter("codigoOrgao", codigoOrgao)
            .getSingleResult();
    }
}
