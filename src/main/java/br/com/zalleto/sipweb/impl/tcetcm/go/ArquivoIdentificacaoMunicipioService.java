/*
 * Looks up the municipality code, órgão code and órgão type for one TCM-GO órgão, then passes them
 * with the referência to ArquivoIdentificacaoDoMunicipio. That object writes the identification
 * file into the órgão's directory, using a fresh formatter on each call.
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

@Stateless
@TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
public class ArquivoIdentificacaoMunicipioService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    /**
     * Any exception from the lookup, or any IOException or BusinessExceptionList from writing,
     * passes to the caller, and no file is generated when the lookup fails.
     */
    public void gerar(TcmgoReferencia referencia, Path orgaoDirectory, OrgaoTcmgo orgaoTcmgo) throws BusinessExceptionList, IOException {
        TcmgoFormatter formatter = new TcmgoFormatter();
        new ArquivoIdentificacaoDoMunicipio(formatter)
                .identificacao(getArquivoIdentificacaoDeMunicipio(orgaoTcmgo.getCodigo()))
                .referencia(referencia)
                .gerarArquivo(orgaoDirectory);
    }

    /**
     * Distinct collapses entities that share the same three values. getSingleResult still throws
     * NoResultException when no entity has this órgão code. It throws NonUniqueResultException
     * when matching entities differ in municipality or type.
     */
    private ArquivoIdentificacaoDoMunicipioVO getArquivoIdentificacaoDeMunicipio(String codigoOrgao) {
        String className = ArquivoIdentificacaoDoMunicipioVO.class.getName();
        String ql = new StringBuilder()
                .append("select distinct new ").append(className).append("(etcm.codigoMunicipio, etcm.codigoOrgao, etcm.tipoOrgao) ")
                .append("from Entidade e ")
                .append("left join e.tcmGo etcm ")
                .append("where etcm.codigoOrgao = :codigoOrgao ")
                .toString();

        return em.createQuery(ql, ArquivoIdentificacaoDoMunicipioVO.class)
                .setParameter("codigoOrgao", codigoOrgao)
                .getSingleResult();
    }

}
