/*
 * Builds the file of cargo changes for one TCM-GO organ and period. gerar queries
 * HistoricoTrabalhadorCargo records dated inside the reference, maps each one to an
 * AlteracaoDeChavesDoCadastroVO, and passes the list and the reference to
 * ArquivoAlteracaoDasChavesDoCadastro, whose gerarArquivo gets the organ directory. Each row pairs
 * the new cargo and document with the worker's cargo and document as they stood before the period
 * began.
 */
package br.com.zalleto.sipweb.impl.tcetcm.go;

import br.com.zalleto.sip.business.impl.go.tcm.TcmgoFormatter;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoReferencia;
import br.com.zalleto.sip.business.impl.go.tcm.arquivos.ArquivoAlteracaoDasChavesDoCadastro;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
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
 * No transaction: NOT_SUPPORTED suspends any caller transaction while the read query and file
 * output run.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class ArquivoAlteracaoChavesCadService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    /**
     * referencia is set on the builder before the query result; the query itself runs while the
     * builder argument is evaluated, before gerarArquivo.
     */
    public void gerar(TcmgoReferencia referencia, Path orgaoDirectory, OrgaoTcmgo orgaoTcmgo) throws IOException, BusinessExceptionList {
        TcmgoFormatter formatter = new TcmgoFormatter();
        new ArquivoAlteracaoDasChavesDoCadastro(formatter)
                .referencia(referencia)
                .alteracoes(getAlteracoesDeChavesDoCadastro(orgaoTcmgo.getCodigo(), referencia))
                .gerarArquivo(orgaoDirectory);
    }

    /**
     * Returns no rows at all when the reference is a carga inicial, because the query requires
     * false = :cargaInicial.
     */
    private List<AlteracaoDeChavesDoCadastroVO> getAlteracoesDeChavesDoCadastro(String codigoOrgao, TcmgoReferencia referencia) {
        String className = AlteracaoDeChavesDoCadastroVO.class.getName();
        // tipoRegistro branches are tested in order, so pensionista wins: a pensioner who is also
        // retired gets '40'. '30' goes to retirees of a PREVIDENCIA_MUNICIPAL entity, or to
        // workers of other entity types who have an aposentadoInativo cause. If the history record
        // has no entity, both '30' tests are unknown and the row gets '20'. decretoNomeacao is the
        // lowest document number among cargo records on the latest date strictly before inicio,
        // and is null when no such record exists.
        String ql = new StringBuilder()
                .append("select distinct new ").append(className).append("(")
                .append("etc.codigoOrgao as orgao, ")
                .append("diTcm.codigoTcmgo as unidadeOrcamentaria, ")
                .append("t.documentosPessoais.cpf as cpf, ")
                .append("case ")
                .append(" when t.pensionista = true then '40' ")
                .append(" when (e.tipo = :instituto and t.aposentado = true) then '30' ")
                .append(" when (e.tipo <> :instituto and ai.causaCodigo is not null) then '30' ")
                .append(" else '20' ")
                .append("end as tipoRegistro, ")
                .append("(")
                .append("	select ")
                .append("		min(_h.numeroDocumento) ")
                .append("	from HistoricoTrabalhadorCargo _h ")
                .append("	where _h.trabalhador = h.trabalhador ")
                .append("	and _h.dataDocumento = (")
                .append("		select max(__h.dataDocumento) from HistoricoTrabalhadorCargo __h ")
                .append("		where __h.trabalhador = h.trabalhador and __h.dataDocumento < :inicio ")
                .append("	)")
                .append(") as decretoNomeacao, ")
                .append("t.legislacaoAdmissaoDocumento.legadmNumero as decretoTrabalhador, ")
                .append("t.numeroConcessaoAposentadoria as decretoConcessaoAposentadoria, ")
                .append("(")
                .append("coalesce(h.cargoAnteriorCodigo, (select ")
                .append("		min(_h.cargoCodigo) ")
                .append("	from HistoricoTrabalhadorCargo _h ")
                .append("	where _h.trabalhador = h.trabalhador ")
                .append("	and _h.dataDocumento = (")
                .append("		select max(__h.dataDocumento) from HistoricoTrabalhadorCargo __h ")
                .append("		where __h.trabalhador = h.trabalhador and __h.dataDocumento < :inicio ")
                .append("	)))")
                .append(") as cargo, ")
                .append("t.cargoInicialCodigo as cargoInicial, ")
                .append("h.cargoCodigo as novoCargo, ")
                .append("h.numeroDocumento as novoDecretoDeNomeacaoConcessao, ")
                .append("h.dataDocumento as dataInicioValidade")
                .append(")")
                .append("from HistoricoTrabalhadorCargo h ")
                .append("left join h.entidade e ")
                .append("left join e.tcmGo etc ")
                .append("left join h.trabalhador t ")
                .append("left join t.divisao di ")
                .append("left join di.tcmgo diTcm ")
                .append("left join t.aposentadoInativo ai ")
                .append("where etc.codigoOrgao = :codigoOrgao ")
                .append("and h.dataDocumento between :inicio and :fim ")
                .append("and diTcm.codigoTcmgo is not null ")
                .append("and t.tipoCargoInicial in ('1','3') and t.tipoCargoAtual in ('1','3') ")
                .append("and t.dataAdmissao < :inicio and h.cargoAnteriorCodigo <> h.cargoCodigo ")
                .append("and false = :cargaInicial ")
                .toString();
        // Kept records fall inclusively between inicio and fim, belong to this organ, and have a
        // TCM-coded division. The worker's initial and current cargo type must be '1' or '3',
        // admission must come before inicio, and the previous cargo must differ from the new one;
        // a null previous cargo fails that comparison.
        return em.createQuery(ql, AlteracaoDeChavesDoCadastroVO.class)
                .setParameter("codigoOrgao", codigoOrgao)
                .setParameter("inicio", referencia.getDataInicio())
                .setParameter("fim", referencia.getDataFim())
                .setParameter("instituto", EntidadeTipo.PREVIDENCIA_MUNICIPAL)
                .setParameter("cargaInicial", referencia.isCargaInicial())
                .getResultList();
    }

}
