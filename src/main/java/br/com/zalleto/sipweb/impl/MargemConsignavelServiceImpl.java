/*
 * Computes, stores and prints a worker's margem consignável for the entity's latest closed monthly
 * reference. getMargemConsignavel(Trabalhador, boolean) reuses the newest stored
 * CtrlMargemConsignavel for that reference, or builds one from a native query over BASES,
 * MOVIMENTO, EMPRESA and REFERENCIA and persists it. getRelatorioMargemConsignavel passes that
 * record, with the grouped consignment movements, to a Jasper layout. Each stored record carries
 * an authentication code: getMargemConsignavel(String, String) reads the record back by that code,
 * and registerMargemConsignavel marks it verified. Per-entity overrides of the available amount
 * and a personalized discount are applied to the returned object after lookup, both on read and
 * before printing.
 */
package br.com.zalleto.sipweb.impl;

import br.com.zalleto.sip.business.api.CadastroEntidadeService;
import br.com.zalleto.sip.business.api.CadastroReferenciaService;
import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionRollbackEJB;
import br.com.zalleto.sip.commons.protocoloautenticacao.SipProtocoloAutenticacaoFactory;
import br.com.zalleto.sip.persistence.entity.Convenio;
import br.com.zalleto.sip.persistence.entity.CtrlMargemConsignavel;
import br.com.zalleto.sip.persistence.entity.EventoClassificacao;
import br.com.zalleto.sip.persistence.entity.EventoNatureza;
import br.com.zalleto.sip.persistence.entity.Referencia;
import br.com.zalleto.sip.persistence.entity.ReferenciaTipo;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.vo.EntidadeMinVo;
import br.com.zalleto.sip.persistence.vo.ReferenciaMinVo;
import br.com.zalleto.sipweb.api.CadastroLayoutWebService;
import br.com.zalleto.sipweb.api.JasperReportSipwebService;
import br.com.zalleto.sipweb.api.MargemConsignavelService;
import br.com.zalleto.sipweb.business.api.SipwebService;
import br.com.zalleto.vo.CodigoDescricaoValorVO;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import net.sf.jasperreports.engine.JRException;

import org.apache.commons.math3.util.Precision;

@Stateless
public class MargemConsignavelServiceImpl implements MargemConsignavelService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @EJB
    private SipwebService sipwebService;
    @EJB
    private CadastroReferenciaService cadastroReferenciaService;
    @EJB
    private JasperReportSipwebService jasperReportService;
    @EJB
    private CadastroEntidadeService entidadeService;

    /**
     * Reads a stored margin by its authentication code outside any transaction. On no match it
     * prints the code and ip and returns null. Any other failure also ends in a printed message
     * and a null result, including more than one match or an error in the adjustments.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public CtrlMargemConsignavel getMargemConsignavel(String codigoAutenticacao, String ip) {
        final TypedQuery<CtrlMargemConsignavel> q = em.createQuery("SELECT m FROM CtrlMargemConsignavel m WHERE m.autenticacao = :codigoAutenticacao", CtrlMargemConsignavel.class);
        q.setParameter("codigoAutenticacao", codigoAutenticacao);
        try {
            final CtrlMargemConsignavel ctrlMargemConsignavel = q.getSingleResult();

            // The worker's entity decides which per-entity adjustments below change the returned
            // values.
            final EntidadeMinVo entidade = entidadeService.getEntidadeMinByCodigo(ctrlMargemConsignavel.getTrabalhador().getTrabalhadorPK().getEntidade());
            ctrlMargemConsignavel.setDisponivel(getMargemDisponivelPersonalizada(entidade, ctrlMargemConsignavel));
            ctrlMargemConsignavel.setDescontoPersonalizado(getDescontoMargemPersonalizado(entidade, ctrlMargemConsignavel));

            return ctrlMargemConsignavel;
        } catch (NoResultException nre) {
            System.out.println(String.format("[SIPWEB] Margem Consignável Inválida, código de autenticação informado: %s, IP: %s", codigoAutenticacao, ip));
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
        return null;
    }

    /**
     * Runs one native query for the worker's BASES row at the given reference and returns its five
     * columns in SELECT order. It returns null when no row matches, and also when any other error
     * occurs, such as several matching rows; those errors are printed first.
     */
    private Object[] getNewMargemConsignavelResultSet(Trabalhador trabalhador, int ultimaReferenciaMensalEncerradaCodigo) throws BusinessException {
        final StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("M.BASECALCULO,");
        sql.append("M.QTDE,");
        sql.append("M.VALOR AS MARGEM_CONSIGNAVEL,");
        // TOTAL_CONSIGNADO sums classification '14' movements of the same company and registration
        // on the same reference. When the company's TIPOPAGTOFERIAS is '1', it also takes
        // movements on any reference of type '6' with the same entity, year and month. The sum is
        // null when no movement qualifies.
        sql.append("(SELECT SUM(C.VALOR) FROM MOVIMENTO C ")
                .append("LEFT JOIN REFERENCIA RC ON RC.CODIGO = C.REFERENCIA ")
                .append("WHERE C.EMPRESA = M.EMPRESA ")
                .append(" AND C.REGISTRO = M.REGISTRO ")
                .append(" AND ((C.REFERENCIA = M.REFERENCIA) OR ((E.TIPOPAGTOFERIAS = '1') and (RC.EMPRESA = R.EMPRESA) AND (RC.ANO = R.ANO) AND (RC.MES = R.MES) AND (RC.TIPO = '6'))) ")
                .append(" AND C.CLASSIFICACAO = '14') AS TOTAL_CONSIGNADO,");

        // Same subquery as above, wrapped in COALESCE so the available amount is never null.
        // Example: margin 500 with consignments 120 and 80 gives 300; with no consignments it
        // gives 500, while TOTAL_CONSIGNADO stays null.
        sql.append("M.VALOR - COALESCE( (SELECT SUM(C.VALOR) FROM MOVIMENTO C ")
                .append("LEFT JOIN REFERENCIA RC ON RC.CODIGO = C.REFERENCIA ")
                .append("WHERE C.EMPRESA = M.EMPRESA ")
                .append(" AND C.REGISTRO = M.REGISTRO ")
                .append(" AND ((C.REFERENCIA = M.REFERENCIA) OR ((E.TIPOPAGTOFERIAS = '1') and (RC.EMPRESA = R.EMPRESA) AND (RC.ANO = R.ANO) AND (RC.MES = R.MES) AND (RC.TIPO = '6'))) ")
                .append(" AND C.CLASSIFICACAO = '14' ")
                .append("),0) AS DISPONIVEL ");

        sql.append("FROM BASES B ");
        sql.append("LEFT JOIN MOVIMENTO M ON M.EMPRESA = B.EMPRESA AND M.REGISTRO = B.REGISTRO AND M.REFERENCIA = B.REFERENCIA ");

        sql.append("LEFT JOIN EMPRESA E ON E.CODIGO = B.EMPRESA ");
        sql.append("LEFT JOIN REFERENCIA R ON R.CODIGO = B.REFERENCIA ");
        sql.append("WHERE B.EMPRESA = :entidade ");
        sql.append("AND B.REGISTRO = :registro ");
        sql.append("AND B.REFERENCIA = :referencia ");
        // Only the movement whose event equals the company's EVENTO_CONVENIO_TETO is read. Its
        // VALOR becomes the margin and its QTDE the percentage.
        sql.append("AND M.EVENTO = E.EVENTO_CONVENIO_TETO\n");
        final Query q = em.createNativeQuery(sql.toString());
        q.setParameter("entidade", trabalhador.getTrabalhadorPK().getEntidade());
        q.setParameter("registro", trabalhador.getTrabalhadorPK().getRegistro());
        q.setParameter("referencia", ultimaReferenciaMensalEncerradaCodigo);

        try {
            final Object[] objs = (Object[]) q.getSingleResult();
            return objs;
        } catch (NoResultException e) {
            return null;
        } catch (Exception e) {
            System.err.println("Erro ao gerar Margem Consignável, trabalhador: " + trabalhador.getTrabalhadorPK().toString() + " referência: " + ultimaReferenciaMensalEncerradaCodigo + "\n" + e.getMessage());
            return null;
        }
    }

    /**
     * Newest stored margin for the worker and reference by datahora. setMaxResults(1) keeps
     * getSingleResult from failing when several exist, so null means none was ever issued.
     */
    private CtrlMargemConsignavel getMargemConsignavel(Trabalhador trabalhador, int referenciaCodigo) {
        final TypedQuery<CtrlMargemConsignavel> q = em.createQuery("SELECT m FROM CtrlMargemConsignavel m WHERE m.trabalhador = :trabalhador AND m.referenciaCodigo = :referenciaCodigo ORDER BY m.datahora DESC", CtrlMargemConsignavel.class);
        q.setParameter("trabalhador", trabalhador);
        q.setParameter("referenciaCodigo", referenciaCodigo);
        q.setMaxResults(1);
        try {
            return q.getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }

    /**
     * Returns the stored margin for the latest closed reference, creating and persisting it on
     * first request. When emissaoMargem is true and the limit parameter is set, a second request
     * for the same reference throws and rolls back. Without that limit the existing record is
     * returned again.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public CtrlMargemConsignavel getMargemConsignavel(Trabalhador trabalhador, boolean emissaoMargem) throws BusinessException {
        // These indexes must match the column order of the native SELECT, or the casts below read
        // the wrong values.
        final int BASECALCULO = 0;
        final int QTDE = 1;
        final int MARGEM_CONSIGNAVEL = 2;
        final int TOTAL_CONSIGNADO = 3;
        final int DISPONIVEL = 4;

        final ReferenciaMinVo ultimaReferenciaMensalEncerrada = cadastroReferenciaService.getUltimaReferenciaMensalEncerradaSipweb(trabalhador.getTrabalhadorPK().getEntidade());
        CtrlMargemConsignavel margemConsignavel = getMargemConsignavel(trabalhador, ultimaReferenciaMensalEncerrada.getCodigo());
        if (margemConsignavel == null) {
            Object[] rs = getNewMargemConsignavelResultSet(trabalhador, ultimaReferenciaMensalEncerrada.getCodigo());
            final Referencia referencia = em.find(Referencia.class, ultimaReferenciaMensalEncerrada.getCodigo());
            // No BASES/MOVIMENTO row means no margin can be built, so nothing is persisted and
            // null is returned.
            if (rs == null || rs.length == 0) {
                return null;
            }
            margemConsignavel = new CtrlMargemConsignavel();
            // A new authentication code is generated for each created record.
            // registerMargemConsignavel later finds the record by this value as its primary key.
            margemConsignavel.setAutenticacao(SipProtocoloAutenticacaoFactory.getNewProtocoloAutenticacao().toString());
            margemConsignavel.setBasecalculo((Double) rs[BASECALCULO]);
            margemConsignavel.setDatahora(new Timestamp(GregorianCalendar.getInstance().getTime().getTime()));

            // Only the available amount is rounded to two decimals, half up. Example: 300.456
            // becomes 300.46. The other values are stored exactly as the query returns them.
            final Double valorDisponivel = Precision.round((Double) rs[DISPONIVEL], 2);
            margemConsignavel.setDisponivel(valorDisponivel);

            margemConsignavel.setMargemConsignavel((Double) rs[MARGEM_CONSIGNAVEL]);
            margemConsignavel.setPorcentagem((Double) rs[QTDE]);
            margemConsignavel.setReferenciaCodigo(ultimaReferenciaMensalEncerrada.getCodigo());
            margemConsignavel.setReferencia(referencia);
            margemConsignavel.setTotalConsignado((Double) rs[TOTAL_CONSIGNADO]);
            margemConsignavel.setTrabalhador(trabalhador);
            margemConsignavel.setUsuario(sipwebService.getSIPWebUser());

            // Persisting here is what lets later calls for the same reference find this record
            // instead of recomputing it.
            em.persist(margemConsignavel);
        } else if (emissaoMargem && sipwebService.getParams().getLimitarEmissaoMargemConsignavel()) {
            throw new BusinessExceptionRollbackEJB("A emissão de Margem Consignável é limitada a uma por referência.");
        }
        return margemConsignavel;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void registerMargemConsignavel(String codigoAutenticacao) throws BusinessException {
        try {
            final CtrlMargemConsignavel margem = em.find(CtrlMargemConsignavel.class, codigoAutenticacao);
            margem.setVerificada(Boolean.TRUE);
            em.persist(margem);
        } catch (Exception e) {
            e.printStackTrace();
            throw new BusinessException("Não foi possível finalizar a verificação.");
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public OutputStream getRelatorioMargemConsignavel(EntidadeMinVo entidade, Trabalhador trabalhador, String bancoNome) throws BusinessException, JRException {
        final CtrlMargemConsignavel dados = getMargemConsignavel(trabalhador, true);

        if (dados != null) {
            final Map<String, Object> params = new HashMap<>();
            // Consignment totals come from the same reference as the stored margin, not a freshly
            // looked-up one.
            List<CodigoDescricaoValorVO> consigAtivos = findConsignacoesFacultativas(dados.getReferenciaCodigo(), trabalhador.getTrabalhadorPK(), entidade);
            params.put("EMPRESA", entidade);
            params.put("TRABALHADOR", dados.getTrabalhador());
            params.put("REFERENCIA", dados.getReferencia());
            params.put("BANCO", bancoNome);
            params.put("CONSIGNADOS_ATIVOS", consigAtivos);
            params.put("TITULO_CABECALHO", sipwebService.getParams().getTitutoCabecalho());

            // Flushing first writes the new record. Detaching it means the per-entity overrides
            // set next change only the printed copy, not the stored row.
            em.flush();
            em.detach(dados);
            dados.setDisponivel(getMargemDisponivelPersonalizada(entidade, dados));
            dados.setDescontoPersonalizado(getDescontoMargemPersonalizado(entidade, dados));
            return jasperReportService.getRelatorio(CadastroLayoutWebService.TipoLayout.MARGEM_CONSIGNAVEL, params, Collections.singletonList(dados));
        } else {
            throw new BusinessExceptionRollbackEJB("Não foi possível encontrar ou criar a Margem Consignável");
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<CodigoDescricaoValorVO> findConsignacoesFacultativas(final Integer codigoReferencia, final TrabalhadorPK pkTrabalhador, EntidadeMinVo entidade) {
        List<CodigoDescricaoValorVO> consignacoesFacultativas = new ArrayList<>();
        final String jpql = new StringBuilder()
                .append(" select e.eventoPK.codigo, e.nome, sum(m.valor) ")
                .append(" from Bases b")
                .append(" left join b.referencia r")
                .append(" left join b.movimentoList m")
                .append(" left join m.evento e")
                .append(" where    b.entidade.codigo = :entidadeCodigo  ")
                .append("  and b.referenciaCodigo = :codigoReferencia  ")
                .append("  and b.trabalhador.trabalhadorPK.registro = :registroTrabalhador  ")
                .append("  and r.tipo = '").append(ReferenciaTipo.FOLHA_MENSAL.getCodigo()).append("' ")
                .append("   and ((m.classificacao = :classificacaoConsignacao) ")
                .append(entidade.isCamaraPresidentePrudente() ? " or (e.eventoPK.codigo in ('804','805','806')))" : ")")
                .append("   and e.natureza in ('").append(EventoNatureza.PROVENTO.getCodigo()).append("', '").append(EventoNatureza.DESCONTO.getCodigo()).append("') ")
                .append("group by 1, 2")
                .toString();
        final List<Object[]> resultSet = em.createQuery(jpql)
                .setParameter("classificacaoConsignacao", EventoClassificacao.CONVENIO_CONSIGNACAO)
                .setParameter("codigoReferencia", codigoReferencia)
                .setParameter("entidadeCodigo", pkTrabalhador.getEntidade())
                .setParameter("registroTrabalhador", pkTrabalhador.getRegistro())
                .getResultList();
        if (resultSet != null) {
            for (Object[] objeto : resultSet) {
                // The sum is taken as a double and passed to new BigDecimal(double), which keeps
                // its full binary expansion. Example: 0.1 does not come out as exactly 0.1.
                consignacoesFacultativas.add(CodigoDescricaoValorVO.builder()
                        .codigo((String) objeto[0])
                        .descricao((String) objeto[1])
                        .valor(new BigDecimal((double) objeto[2]))
                        .build());
            }
        }
        return consignacoesFacultativas;
    }

    /**
     * Only for isCamaraPresidentePrudente() entities: sums the worker's movements with the listed
     * event codes on the margin's reference. Every other entity gets 0.
     */
    private Double getDescontoMargemPersonalizado(EntidadeMinVo entidade, CtrlMargemConsignavel margemConsignavel) {
        if (entidade.isCamaraPresidentePrudente()) {
            Double valorPlanoSaude = 0.0;
            try {
                valorPlanoSaude = em.createQuery("select sum(coalesce(m.valor, 0)) from Movimento m where m.trabalhador = :trabalhador and m.referencia = :referencia and m.evento.eventoPK.codigo in ('804','805','806')", Double.class)
                        .setParameter("trabalhador", margemConsignavel.getTrabalhador())
                        .setParameter("referencia", margemConsignavel.getReferencia())
                        .getSingleResult();
            } catch (Exception e) {
                //em caso de falha o desconto permanece zero
            }
            // A null sum (no matching movements) and a failed query both yield 0.
            return valorPlanoSaude != null ? valorPlanoSaude : 0d;
        } else {
            return 0d;
        }
    }

    /**
     * For isPrefeituraCasimiroAbreu() entities, the available amount is replaced by the sum of
     * event '789' movements on the margin's reference, with 0 when there are none or the query
     * fails. Every other entity keeps the stored value.
     */
    private Double getMargemDisponivelPersonalizada(EntidadeMinVo entidade, CtrlMargemConsignavel margemConsignavel) {
        if (entidade.isPrefeituraCasimiroAbreu()) {
            try {
                final Double valor = em.createQuery("select sum(coalesce(m.valor, 0)) from Movimento m where m.trabalhador = :trabalhador and m.referencia = :referencia and m.evento.eventoPK.codigo = '789'", Double.class)
                        .setParameter("trabalhador", margemConsignavel.getTrabalhador())
                        .setParameter("referencia", margemConsignavel.getReferencia())
                        .getSingleResult();
                return valor != null ? valor : 0d;
            } catch (Exception e) {
                return 0d;
            }
        } else {
            return margemConsignavel.getDisponivel();
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public List<Convenio> getConvenios(String entidadeId) {
        // Returns the entity's agreements flagged disponivelSipweb = 'S'. JOIN FETCH loads each
        // banco in the same query, so it is already filled on the returned objects even though no
        // transaction is open.
        final TypedQuery<Convenio> query = em.createQuery("SELECT c FROM Convenio c JOIN FETCH c.banco WHERE c.convenioPK.entidade = :entidadeId AND c.disponivelSipweb = 'S'", Convenio.class);
        query.setParameter("entidadeId", entidadeId);
        return query.getResultList();
    }

}
