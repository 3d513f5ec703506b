/*
 * Builds the organ file for one organ identified by its entity and division keys, not by organ
 * code alone. gerar builds a DivisaoPK from the OrgaoTcmgo and uses it to load two things: the
 * RPPS rates reached through that division's workers and the division's responsible person. Both
 * go, with the reference, into an ArquivoOrgao, which writes a single file into the given
 * directory. Unlike ArquivoOrgaoService, this class looks up no law document and sets no rates
 * flag. Its responsible-person query is not filtered by the reference dates.
 */
package br.com.zalleto.sipweb.impl.tcetcm.go;

import br.com.zalleto.sip.business.impl.DivisaoTcmGoService;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoFormatter;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoReferencia;
import br.com.zalleto.sip.business.impl.go.tcm.arquivos.ArquivoOrgao;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.persistence.entity.DivisaoPK;
import br.com.zalleto.sip.persistence.entity.VinculoTabelaPrevidencia;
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
public class ArquivoOrgaoServiceNEW {
    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;
    @EJB
    private DivisaoTcmGoService divisaoTcmGoService;
    /**
     * One formatter serves every call on this bean instance, and each ArquivoOrgao built in gerar
     * receives it.
     */
    final TcmgoFormatter formatter = new TcmgoFormatter();

    public void gerar(TcmgoReferencia referencia, Path orgaoDirectory, OrgaoTcmgo orgaoTcmgo) throws BusinessExceptionList, IOException {
        int ZERO = 0;
        // The organ code filters through the division's tcmgo mapping while the DivisaoPK pins the
        // exact division, so both must agree for any row to be returned.
        List<AliquotaVigenteRPPSVO> aliquotas = getAliquotasVigentesRPPS(orgaoTcmgo.getCodigo(), new DivisaoPK(orgaoTcmgo.getCodigoEntidade(), orgaoTcmgo.getCodigoDivisao()), referencia);

        // A second DivisaoPK with the same entity and division values is built for the
        // responsible-person lookup.
        ArquivoOrgao arquivoOrgao = new ArquivoOrgao(formatter)
                .referencia(referencia)
                .orgao(getOrgaoGestorResponsavel(new DivisaoPK(orgaoTcmgo.getCodigoEntidade(), orgaoTcmgo.getCodigoDivisao()), referencia))
                .aliquotas(aliquotas);

        // Only gerarArquivo is called here; gerarArquivoLeiAliquotas is not.
        arquivoOrgao.gerarArquivo(orgaoDirectory);
    }

    /**
     * Reads the responsible person linked to the division and takes the organ name and identifier
     * from the division itself. The left join on responsavel keeps a division without a
     * responsible person, so the person fields come back null. The inner join on tcmgo drops a
     * division without a mapping, in which case the method returns null. The cargo subquery
     * matches by CPF as in ArquivoOrgaoService and uses only the period end date.
     */
    private OrgaoGestorResponsavelVO getOrgaoGestorResponsavel(DivisaoPK divisaoPK, TcmgoReferencia referencia) {
        String className = OrgaoGestorResponsavelVO.class.getName();
        String jpql = new StringBuilder().append("select distinct new " + className + "(")
                .append("dgo.codigoOrgao as codigoOrgao, ")
                .append("r.documentosPessoais.cpf as cpf, ")
                .append("upper(d.nome) as nomeOrgao, ")
                .append("dgo.tipoOrgao as tipoOrgao, ")
                .append("d.identificador as cnpj, ")
                .append("upper(r.nome) as nome, ")
                .append("(\t")
                .append("\tselect max(t.cargoAtualCodigo) from Trabalhador t ")
                .append("\twhere t.documentosPessoais.cpf = r.documentosPessoais.cpf ")
                .append("\tand (t.situacao = '1' or t.dataDemissao > :dataTermino) ")
                .append("\tand t.dataAdmissao = (")
                .append("\t\tselect max(_t.dataAdmissao) from Trabalhador _t ")
                .append("\t\twhere _t.documentosPessoais.cpf = r.documentosPessoais.cpf ")
                .append("\t\tand (_t.situacao = '1' or _t.dataDemissao > :dataTermino) ")
                .append("\t)")
                .append(") as codigoCargo, ")
                .append("upper(r.dadosPessoais.endereco.logradouro) as logradouro, ")
                .append("upper(r.dadosPessoais.endereco.numero) as numero, ")
                .append("upper(r.dadosPessoais.endereco.bairro) as bairro, ")
                .append("upper(r.dadosPessoais.endereco.cidade) as cidade, ")
                .append("r.dadosPessoais.endereco.uf as uf, ")
                .append("r.dadosPessoais.endereco.cep as cep, ")
                .append("concat(r.dadosPessoais.telefone) as fone, ")
                .append("r.dadosPessoais.email as email) ")
                .append("from Divisao d ")
                .append("left join d.responsavel r ")
                .append("inner join d.tcmgo dgo ")
                .append("where d.divisaoPK.entidade = :entidade ")
                .append("and d.divisaoPK.codigo = :divisao ")                
                .toString();
        // Only the end date is bound because the query has no start-date parameter. A missing
        // division gives null, and more than one distinct row raises NonUniqueResultException.
        try {
            return em.createQuery(jpql, OrgaoGestorResponsavelVO.class)
                    .setParameter("entidade", divisaoPK.getEntidade())
                    .setParameter("divisao", divisaoPK.getCodigo())
                    .setParameter("dataTermino", referencia.getDataFim())
                    .getSingleResult();
        } catch (NoResultException nre) {
            return null;
        }
    }

    /**
     * The query starts from Trabalhador, so an RPPS vinculo appears only if some worker in the
     * division holds it. distinct collapses the repeats: ten workers on the same vinculo with
     * identical columns give one row. The inner joins drop workers with no division, mapping,
     * vinculo or entity. The previdencia subquery takes the same month-scoped maximum as in
     * ArquivoOrgaoService.
     */
    private List<AliquotaVigenteRPPSVO> getAliquotasVigentesRPPS(String codigoOrgao, DivisaoPK divisaoPK, TcmgoReferencia referencia) {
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
                .append("from Trabalhador t ")
                .append("INNER join t.divisao d ")
                .append("INNER join d.tcmgo dgo ")
                .append("inner join t.vinculo v ")                                
                .append("inner join t.entidade e ")
                .append("where dgo.codigoOrgao = :codigoOrgao ")
                .append("and e.codigo = :entidade ")
                .append("and d.divisaoPK = :divisaoPK ")
                .append("and v.tabelaPrevidenciaria = :rpps ")                
                .toString();

        // divisaoPK is bound as a whole embedded key and compared to d.divisaoPK in one condition.
        // The separate entidade parameter also restricts the worker's own entity.
        return em.createQuery(ql, AliquotaVigenteRPPSVO.class)
                .setParameter("codigoOrgao", codigoOrgao)
                .setParameter("ano", referencia.getAno())
                .setParameter("mes", referencia.getMes())
                .setParameter("rpps", VinculoTabelaPrevidencia.TABELA_RPPS)
                .setParameter("entidade", divisaoPK.getEntidade())
                .setParameter("divisaoPK", divisaoPK)                
                .getResultList();
    }
}
