/*
 * Builds the same cargo-change file as ArquivoAlteracaoChavesCadService, but selects by the
 * worker's current division key instead of the entity's organ code. gerar builds a DivisaoPK from
 * the organ's entity and division codes, queries cargo history records inside the reference
 * period, and passes the resulting AlteracaoDeChavesDoCadastroVO list to
 * ArquivoAlteracaoDasChavesDoCadastro. The organ code in each row comes from the division's TCM
 * record.
 */
package br.com.zalleto.sipweb.impl.tcetcm.go;

import br.com.zalleto.sip.business.impl.go.tcm.TcmgoFormatter;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoReferencia;
import br.com.zalleto.sip.business.impl.go.tcm.arquivos.ArquivoAlteracaoDasChavesDoCadastro;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.persistence.entity.DivisaoPK;
import br.com.zalleto.sip.persistence.entity.EntidadeTipo;
import br.com.zalleto.sip.persistence.vo.go.tcm.AlteracaoDeChavesDoCadastroVO;
import br.com.zalleto.sip.persistence.vo.go.tcm.OrgaoTcmgo;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

/**
 * NOT_SUPPORTED runs the read query and file step outside any transaction and suspends a caller's
 * transaction.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class ArquivoAlteracaoChavesCadServiceNEW {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    /**
     * The DivisaoPK must match the worker's current division exactly. The query runs before
     * gerarArquivo, so an empty result still reaches the file builder.
     */
    public void gerar(TcmgoReferencia referencia, Path orgaoDirectory, OrgaoTcmgo orgaoTcmgo) throws IOException, BusinessExceptionList {
        TcmgoFormatter formatter = new TcmgoFormatter();
        new ArquivoAlteracaoDasChavesDoCadastro(formatter)
                .referencia(referencia)
                .alteracoes(getAlteracoesDeChavesDoCadastro(new DivisaoPK(orgaoTcmgo.getCodigoEntidade(), orgaoTcmgo.getCodigoDivisao()), referencia))
                .gerarArquivo(orgaoDirectory);
    }

    /**
     * Empty whenever isCargaInicial() is true, since the query demands false = :cargaInicial.
     */
    private List<AlteracaoDeChavesDoCadastroVO> getAlteracoesDeChavesDoCadastro(DivisaoPK divisaoPK, TcmgoReferencia referencia) {
        String className = AlteracaoDeChavesDoCadastroVO.class.getName();
        // Registration type: '40' for pensioners first, then '30' for retirees of a
        // PREVIDENCIA_MUNICIPAL entity or for holders of an aposentadoInativo cause elsewhere,
        // otherwise '20'. The prior cargo is the lowest cargo code on the latest history date
        // strictly before inicio, with no fallback, so it is null when no earlier record exists.
        // For a change on day 10 with inicio on day 1, a day-28 record from the previous month
        // supplies that prior cargo and document.
        String ql = new StringBuilder()
                .append("select distinct new ").append(className).append("(")
                .append("diTcm.codigoOrgao, ")
                .append("diTcm.codigoTcmgo, ")
                .append("t.documentosPessoais.cpf, ")
                .append("case ")
                .append(" when t.pensionista = true then '40' ")
                .append(" when (e.tipo = :instituto and t.aposentado = true) then '30' ")
                .append(" when (e.tipo <> :instituto and ai.causaCodigo is not null) then '30' ")
                .append(" else '20' ")
                .append("end, ")
                .append("(")
                .append("	select ")
                .append("		min(_h.numeroDocumento) ")
                .append("	from HistoricoTrabalhadorCargo _h ")
                .append("	where _h.trabalhador = h.trabalhador ")
                .append("	and _h.dataDocumento = (")
                .append("		select max(__h.dataDocumento) from HistoricoTrabalhadorCargo __h ")
                .append("		where __h.trabalhador = h.trabalhador and __h.dataDocumento < :inicio ")
                .append("	)")
                .append("), ")
                .append("t.legislacaoAdmissaoDocumento.legadmNumero, ")
                .append("t.numeroConcessaoAposentadoria, ")
                .append("(")
                .append("	select ")
                .append("		min(_h.cargoCodigo) ")
                .append("	from HistoricoTrabalhadorCargo _h ")
                .append("	where _h.trabalhador = h.trabalhador ")
                .append("	and _h.dataDocumento = (")
                .append("		select max(__h.dataDocumento) from HistoricoTrabalhadorCargo __h ")
                .append("		where __h.trabalhador = h.trabalhador and __h.dataDocumento < :inicio ")
                .append("	)")
                .append("), ")
                .append("t.cargoInicialCodigo, ")
                .append("h.cargoCodigo, ")
                .append("h.numeroDocumento, ")
                .append("h.dataDocumento")
                .append(")")
                .append("from HistoricoTrabalhadorCargo h ")
                .append("left join h.entidade e ")
                .append("left join h.trabalhador t ")
                .append("left join t.divisao di ")
                .append("left join di.tcmgo diTcm ")
                .append("left join t.aposentadoInativo ai ")
                .append("where di.divisaoPK = :divisaoPK ")
                .append("and h.dataDocumento between :inicio and :fim ")
                .append("and diTcm.codigoTcmgo is not null ")
                .append("and t.tipoCargoInicial in ('1','3') and t.tipoCargoAtual in ('1','3') ")
                .append("and t.dataAdmissao < :inicio and h.cargoAnteriorCodigo <> h.cargoCodigo ")
                .append("and false = :cargaInicial ")
                .toString();
        // Records must be dated inclusively between inicio and fim and belong to the given
        // division with a TCM code. The worker's initial and current cargo type must be '1' or
        // '3', admission must come before inicio, and the previous and new cargo codes must
        // differ.
        return em.createQuery(ql, AlteracaoDeChavesDoCadastroVO.class)
                .setParameter("divisaoPK", divisaoPK)
                .setParameter("inicio", referencia.getDataInicio())
                .setParameter("fim", referencia.getDataFim())
                .setParameter("instituto", EntidadeTipo.PREVIDENCIA_MUNICIPAL)
                .setParameter("cargaInicial", referencia.isCargaInicial())
                .getResultList();
    }

}
