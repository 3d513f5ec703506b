/*
 * Builds the organ file and its rate-law file for one organ and reference period. gerar first
 * loads the RPPS rate rows for the organ code, then the responsible manager, and the entity's law
 * document only when rates exist. It feeds all of them into an ArquivoOrgao and writes the two
 * files into the given directory in that order. The three lookups are JPQL constructor queries on
 * the injected EntityManager, and the two single-row lookups return null instead of throwing when
 * no row matches. Because the bean is NOT_SUPPORTED, each query reads outside any container
 * transaction.
 */
package br.com.zalleto.sipweb.impl.tcetcm.go;

import br.com.zalleto.sip.business.impl.DocumentoDigitalPdfService;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoFormatter;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoReferencia;
import br.com.zalleto.sip.business.impl.go.tcm.arquivos.ArquivoOrgao;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.persistence.entity.VinculoTabelaPrevidencia;
import br.com.zalleto.sip.persistence.vo.DocumentoVo;
import br.com.zalleto.sip.persistence.vo.go.tcm.AliquotaVigenteRPPSVO;
import br.com.zalleto.sip.persistence.vo.go.tcm.OrgaoGestorResponsavelVO;
import br.com.zalleto.sip.persistence.vo.go.tcm.OrgaoTcmgo;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class ArquivoOrgaoService {
    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;
    @EJB
    private DocumentoDigitalPdfService documentoDigitalPdfService;
    @EJB
    private EntidadeTcmGoService entidadeTcmGoService;
    /**
     * One formatter serves every call on this bean instance, and each ArquivoOrgao built in gerar
     * receives it.
     */
    final TcmgoFormatter formatter = new TcmgoFormatter();

    public void gerar(TcmgoReferencia referencia, Path orgaoDirectory, OrgaoTcmgo orgaoTcmgo) throws BusinessExceptionList, IOException {
        int ZERO = 0;

        List<AliquotaVigenteRPPSVO> aliquotas = getAliquotasVigentesRPPS(orgaoTcmgo.getCodigo(), referencia);
        // A null list and an empty list both count as having no rates. This flag decides whether
        // the law lookup runs and is also passed to ArquivoOrgao.
        boolean hasAliquotas = aliquotas != null && aliquotas.size() > 0;

        // The law document is looked up by entity code, not organ code, and is null when there are
        // no rates. It is also null when rates exist but no EntidadeTcmGo row matches.
        ArquivoOrgao arquivoOrgao = new ArquivoOrgao(formatter)
                .referencia(referencia)
                .orgao(getOrgaoGestorResponsavel(orgaoTcmgo.getCodigo(), referencia))
                .aliquotas(aliquotas)
                .leiAliquotas(hasAliquotas ? findLeiAliquota(orgaoTcmgo.getCodigoEntidade()) : null)
                .hasAliquotas(hasAliquotas);

        // The main file is written before the law file, so an IOException from the first call
        // means the second never runs.
        arquivoOrgao.gerarArquivo(orgaoDirectory);
        arquivoOrgao.gerarArquivoLeiAliquotas(orgaoDirectory);
    }

    /**
     * Finds the responsible person whose term covers the whole reference period: dataInicio is
     * null or on or before the period start, and dataTermino is null or on or after the period
     * end. The cargo column is a subquery. Among Trabalhador rows with the same CPF that are
     * active (situacao '1') or were dismissed after the period end, it keeps those with the latest
     * admission date and returns their highest cargoAtualCodigo. For example, a CPF with
     * admissions on two dates keeps only the later one. Names and address parts are upper-cased,
     * and the phone is ddd concatenated with fone.
     */
    private OrgaoGestorResponsavelVO getOrgaoGestorResponsavel(String codigoOrgao, TcmgoReferencia referencia) {
        String className = OrgaoGestorResponsavelVO.class.getName();
        String jpql = new StringBuilder().append("select distinct new " + className + "(")
                .append("etc.codigoOrgao, ")
                .append("r.cpf, ")
                .append("upper(e.nome), ")
                .append("etc.tipoOrgao, ")
                .append("e.identificador, ")
                .append("upper(r.nome), ")
                .append("(\t")
                .append("\tselect max(t.cargoAtualCodigo) from Trabalhador t ")
                .append("\twhere t.documentosPessoais.cpf = r.cpf ")
                .append("\tand (t.situacao = '1' or t.dataDemissao > :dataTermino) ")
                .append("\tand t.dataAdmissao = (")
                .append("\t\tselect max(_t.dataAdmissao) from Trabalhador _t ")
                .append("\t\twhere _t.documentosPessoais.cpf = r.cpf ")
                .append("\t\tand (_t.situacao = '1' or _t.dataDemissao > :dataTermino) ")
                .append("\t)")
                .append("), ")
                .append("upper(r.endereco.logradouro), ")
                .append("upper(r.endereco.numero), ")
                .append("upper(r.endereco.bairro), ")
                .append("upper(r.endereco.cidade), ")
                .append("r.endereco.uf, ")
                .append("r.endereco.cep, ")
                .append("concat(r.ddd, r.fone), ")
                .append("r.email) ")
                .append("from Responsavel r ")
                .append("left join r.entidade e ")
                .append("left join e.tcmGo etc ")
                .append("where etc.codigoOrgao = :codigoOrgao ")
                .append("and (r.dataInicio is null or r.dataInicio <= :dataInicio) ")
                .append("and (r.dataTermino is null or (r.dataTermino >= :dataTermino))")
                .toString();
        // When nothing matches, the null return is passed on to ArquivoOrgao. When more than one
        // distinct row matches, getSingleResult throws NonUniqueResultException, which is not
        // caught here.
        try {
            return em.createQuery(jpql, OrgaoGestorResponsavelVO.class)
                    .setParameter("codigoOrgao", codigoOrgao)
                    .setParameter("dataInicio", referencia.getDataInicio())
                    .setParameter("dataTermino", referencia.getDataFim())
                    .getSingleResult();

        } catch (NoResultException nre) {
            return null;
        }
    }

    /**
     * Lists the distinct RPPS vinculos of entities mapped to the organ code, with their current
     * rate date, document number and entity rate. The last column is the entity's largest
     * AliquotaPrevidenciaMunicipal.previdencia for the reference year and month, and is null when
     * that month has no row.
     */
    private List<AliquotaVigenteRPPSVO> getAliquotasVigentesRPPS(String codigoOrgao, TcmgoReferencia referencia) {
        String className = AliquotaVigenteRPPSVO.class.getName();
        String ql = new StringBuilder().append("select distinct new " + className + "(")
                .append("v.vinculoPK.codigo, ")
                .append("v.aliquotaVigente.data, ")
                .append("v.aliquotaVigente.numeroDocumento, ")
                .append("v.taxaEntidade, ")
                .append("(")
                .append("\tselect max(al.previdencia) from AliquotaPrevidenciaMunicipal al ")
                .append("\twhere al.pk.entidade = e.codigo and al.ano = :ano and al.mes = :mes")
                .append("))")
                .append("from Vinculo v ")
                .append("left join v.entidade e ")
                .append("left join e.tcmGo etc ")
                .append("where etc.codigoOrgao = :codigoOrgao ")
                .append("and v.tabelaPrevidenciaria = :rpps ")
                .toString();

        // getResultList gives an empty list, not null, when nothing matches, so the null check in
        // gerar only guards the emptiness test.
        return em.createQuery(ql, AliquotaVigenteRPPSVO.class)
                .setParameter("codigoOrgao", codigoOrgao)
                .setParameter("ano", referencia.getAno())
                .setParameter("mes", referencia.getMes())
                .setParameter("rpps", VinculoTabelaPrevidencia.TABELA_RPPS)
                .getResultList();
    }

    /**
     * Reads the entity's stored law file from EntidadeTcmGo into a DocumentoVo, passing an empty
     * string as the second constructor argument. Returns null when the entity has no row; several
     * rows raise NonUniqueResultException.
     */
    public DocumentoVo findLeiAliquota(String entidadeCodigo) {
        StringBuilder sb = new StringBuilder(" SELECT new ").append(DocumentoVo.class.getName());
        sb.append(" (ego.nomeArquivo, '', ego.arquivo, ego.numeroDocumento) ");
        sb.append(" FROM EntidadeTcmGo ego ");
        sb.append(" WHERE ego.entidadeCodigo = :entidadeCodigo ");

        try {
            return em.createQuery(sb.toString(), DocumentoVo.class)
                    .setParameter("entidadeCodigo", entidadeCodigo)
                    .getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }

}
