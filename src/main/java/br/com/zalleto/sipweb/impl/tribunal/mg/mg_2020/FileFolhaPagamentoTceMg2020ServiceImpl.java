/*
 * Generates the monthly payroll CSV for one entity and reference month. Payroll rows are loaded
 * and merged into one row per person, and detail rows are loaded and grouped by a string key.
 * generate then writes each person's main record, followed by that person's detail lines.
 * Validation problems are collected as BusinessException objects while writing continues, then
 * thrown together as a BusinessExceptionList, so the file is returned only when no problem was
 * found. When the month has no payroll rows, a declaration of nonexistence is written instead, and
 * the printer is flushed and closed on every path.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg.mg_2020;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.commons.util.SIPUtil;
import br.com.zalleto.sip.persistence.entity.EventoClassificacao;
import br.com.zalleto.sip.persistence.entity.TrabalhadorTipoCargo;
import br.com.zalleto.sip.persistence.enums.tce.mg.TipoDependenciaPensionista;
import br.com.zalleto.sip.persistence.vo.DetalhamentoFolhaPagamentoTceMgVO;
import br.com.zalleto.sip.persistence.vo.FolhaPagamentoOrgaoTceMgVO;
import br.com.zalleto.sip.persistence.vo.TceMgParameters;
import br.com.zalleto.sipweb.api.tribunal.mg.WriterDeclaracaoInexistenciaService;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2020.FileFolhaPagamentoTceMg2020Service;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;

import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.lang3.StringUtils;

/**
 * NOT_SUPPORTED makes every method run outside a container transaction; the queries here only
 * read.
 */
@Stateless
@TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
public class FileFolhaPagamentoTceMg2020ServiceImpl implements FileFolhaPagamentoTceMg2020Service {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;
    /**
     * Supplies codes, descriptions and number and date formatting. It is created with the bean
     * rather than injected, and every row written by generate goes through this one instance.
     */
    private final TceMg2020ServiceUtil util = new TceMg2020ServiceUtil();

    /**
     * Value of the first column on every main record; detail lines take theirs from the detail row
     * instead.
     */
    private static final String TIPO_REGISTRO_CADASTRO = "10";

    @EJB
    private WriterDeclaracaoInexistenciaService writerDeclaracaoInexistenciaService;

    @Override
    public File generate(TceMgParameters parameters) throws BusinessExceptionList, IOException {
        // Both queries run before the temp file is created, so a query failure leaves no file
        // behind.
        List<FolhaPagamentoOrgaoTceMgVO> items = getFolhasDePagamentos(parameters);

        // Detail rows grouped by key, looked up per person further down with a key built from
        // entity code, registration and payment type.
        Map<String, List<DetalhamentoFolhaPagamentoTceMgVO>> detalhesMapped
                = getDetalhesDaFolhaDePagamentoMapped(parameters);

        File file = SIPUtil.createTempFile("FLPGO.csv");
        CSVPrinter printer = util.createCsvPrinter(file);
        try {
            // Fixed value written in the third column of every main record.
            final char REGIME_CIVIL = 'C';
            FolhaPagamentoOrgaoTceMgVO vo;
            String tipoDePagamento;
            // Gathers every validation failure from all people, so the caller gets the full list
            // at once rather than only the first problem.
            List<BusinessException> exceptions = new LinkedList<>();
            // With no payroll rows, the file holds only the declaration of nonexistence written by
            // the injected service.
            if (items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    vo = items.get(i);
                    printer.print(TIPO_REGISTRO_CADASTRO);
                    // Prefers the registration known to the court system and falls back to the
                    // internal registration when none is set.
                    printer.print(vo.getRegistroTce() == null ? vo.getRegistro() : vo.getRegistroTce());
                    printer.print(REGIME_CIVIL);
                    // Kept in a variable because the same value is needed again to build the
                    // detail lookup key.
                    tipoDePagamento = util.getTipoPagamentoFolha(vo);
                    printer.print(tipoDePagamento);
                    printer.print(util.getDescricaoDoTipoDePagamentoExtra(vo));
                    printer.print(util.getSituacaoServidor(vo));
                    printer.print(util.getDscSituacao());
                    
                    // Pensioner flag column: 1 for a pensioner, a single space otherwise.
                    if(vo.isPensionista())
                        printer.print(1);
                    else
                        printer.print(" ");
                    
                    // se vo for pensionista, vamos escrever os dados do instituidor da pensao
                    writePensionData(vo, parameters, printer, exceptions);
                    // Blank placeholder column between the pension data and the grant date.
                    printer.print(" ");
                    // verificar se eh aposentado
                    if(util.getSituacaoServidor(vo).equals("P")
                            || util.getSituacaoServidor(vo).equals("I")){
                        printer.print(util.getDataConcessaoAposentadoriaOuPensao(vo));
                    }else{
                        printer.print(" ");
                    }
                    // Each lookup that can throw BusinessException has its own try, so the rest of
                    // the row is still written; on failure that column is skipped and the error is
                    // queued.
                    try {
                        printer.print(util.getCargo(vo));
                    } catch (BusinessException e) {
                        exceptions.add(e);
                    }
                    printer.print(util.getCargoCbo(vo));
                    try {
                        printer.print(util.getTipoCargo(vo));
                    } catch (BusinessException e) {
                        exceptions.add(e);
                    }                   
                    try {
                        printer.print(util.getDescricaoDaSiglaDoCargo(vo));
                    } catch (BusinessException e) {
                        exceptions.add(e);
                    }
                    try {
                        printer.print(util.getDescricaoDoTipoAgentePolitico(vo));
                    } catch (BusinessException e) {
                        exceptions.add(e);
                    }
                    try {
                        printer.print(util.getNaturezaCargo(vo));
                    } catch (BusinessException e) {
                        exceptions.add(e);
                    }                    
                    try {
                        printer.print(util.getDescricaoNaturezaCargo(vo));
                    } catch (BusinessException e) {
                        exceptions.add(e);
                    }
                    printer.print(util.getCessao(vo));
                    printer.print(util.blankIfPensionista(vo, vo.getNomeDivisao()));
                    try {
                        printer.print(util.getAtividadeSalaAula(vo));
                    } catch (BusinessException e) {
                        exceptions.add(e);
                    }
                    try {
                        printer.print(util.getCargaHorariaSemanal(vo));
                    } catch (BusinessException e) {
                        exceptions.add(e);
                    }
                    // Missing dates become blank columns through formatDateBlankIfNull instead of
                    // failing.
                    printer.print(util.formatDateBlankIfNull(util.getDataExercicioCargo(vo)));
                    printer.print(util.formatDateBlankIfNull(util.getDataAdmissaoComissao(vo)));
                    printer.print(util.getDataExclusao(vo));
                    // Runs up to two extra queries per commissioned person; it returns null when
                    // no exit date falls in the reference period, which gives a blank column.
                    printer.print(util.formatDateBlankIfNull(this.getDataExclusaoComissionadoPorDemissao(parameters, vo)));
                    printer.print(util.formatDecimal(vo.getTotalProventos()));
                    printer.print(util.formatDecimal(vo.getDeducoesObrigatorias()));
                    // Net balance is gross earnings minus mandatory deductions, e.g. 3000.00 -
                    // 450.00 gives 2550.00 before formatting.
                    printer.print(util.formatDecimal(vo.getTotalProventos() - vo.getDeducoesObrigatorias()));
                    printer.print(util.getNaturezaDoSaldoLiquido(vo));

                    // Plain concatenation with no separator, e.g. entity 001, registration 123 and
                    // type 1 give 0011231. It must equal the key produced by the detail rows, or
                    // this person gets no detail lines.
                    String key = (parameters.getEntidade().getCodigo() + vo.getRegistro() + tipoDePagamento);
                    if (detalhesMapped.containsKey(key)) {
                        // A single try surrounds the whole loop, so a failure on one detail row
                        // skips that row and the rest of this person's detail lines.
                        try {
                            for (DetalhamentoFolhaPagamentoTceMgVO detalhe : detalhesMapped.get(key)) {
                                // Each detail starts on a new line, so detail lines sit directly
                                // below the main record they belong to.
                                printer.println();
                                printer.print(detalhe.getTipoDeRegistro());
                                printer.print(detalhe.getTipoDePagamento());
                                printer.print(detalhe.getRegistroTce() == null ? detalhe.getRegistro() : detalhe.getRegistroTce());
                                printer.print(util.getCodigoNaturezaRubricaESocial(detalhe));
                                printer.print(util.getDescricaoNaturezaRubricaESocial(detalhe));
                                printer.print(util.formatDecimal(detalhe.getSoma()));
                            }
                        } catch (BusinessException e) {
                            exceptions.add(e);
                        }
                    }
                    // Line breaks are written only between people, so the file does not end with
                    // an empty line.
                    if (i + 1 < items.size()) {
                        printer.println();
                    }
                }
            } else {
                writerDeclaracaoInexistenciaService.write(printer);
            }
            // Thrown only after every person has been written. The finally block still flushes and
            // closes the printer, and the file is not returned.
            if (exceptions.size() > 0) {
                throw new BusinessExceptionList(exceptions);
            }
        } finally {
            printer.flush();
            printer.close();
        }
        return file;
    }

    /**
     * Loads the month's payroll bases for the entity and merges them into one row per person. The
     * query keeps only references in situation 0, cargos flagged to be sent, bases with an entity,
     * and rows with earnings or deductions above zero. It orders them by registration and
     * reference type.
     */
    private List<FolhaPagamentoOrgaoTceMgVO> getFolhasDePagamentos(TceMgParameters parameters) {
        String className = FolhaPagamentoOrgaoTceMgVO.class.getName();
        // The subquery takes the latest exercise, posse or document date for the payroll cargo
        // that is not after the reference's last day. The case expression keeps the dismissal date
        // only when it falls in the requested year and month, and otherwise yields null.
        String jpql = new StringBuilder()
                .append("select new ").append(className).append("(t.trabalhadorPK.registro as registro, ")
                .append("t.documentosPessoais.cpf as cpf, ")
                .append("t.tipoAdmissao           as tipoAdmissao, ")
                .append("r.tipoReferencia         as tipoReferencia, ")
                .append("a.causaCodigo            as causaAposentado, ")
                .append("t.pensionista              as pensionista, ")
                .append("t.dataConcessaoAposentadoria      as dataConcessaoAposentadoria, ")
                .append("t.dataConcessaoPensao        as dataConcessaoPensao, ")
                .append("t.dataAdmissao              as dataAdmissao, ")
                .append("c.nome                   as nomeCargo, ")
                .append("c.natureza               as naturezaCargo, ")
                .append("tc.requisito             as requisitoCargo, ")
                .append("d.nome          as nomeDivisao, ")
                .append("t.horasSemanal           as cargaHorariaSemanal, ")
                .append("(")
                .append("   select max(coalesce(h.dataExercicio, h.dataPosse, h.dataDocumento)) ")
                .append("   from HistoricoTrabalhadorCargo h ")
                .append("   where h.trabalhador = t ")
                .append("   and coalesce(h.dataExercicio, h.dataPosse, h.dataDocumento) <= r.ultimoDia ")
                .append("   and h.cargoCodigo = b.cargoCodigo ")
                .append(") as dataAdmissaoUltimoCargo, ")
                .append(" case ")
                .append(" when extract(year from t.dataDemissao) = cast(:ano as integer) "
                        + "and extract(month from t.dataDemissao) = cast(:mes as integer) then t.dataDemissao ")
                .append(" else null ")
                .append(" end as dataDesligamento, ")                
                .append("t.situacao as situacaoTrabalhador, ")
                .append("b.totalProventos              as totalProventos, ")
                .append("b.totalDescontos              as descontos,")
                .append("t.tipoCargoAtual                 as tipoCargoAtual, ")
                .append("c.classificacaoAgentePolitico         as classificacaoAgentePolitico, ")
                .append("c.cbo as cbo, ")
                .append("b.cargoCodigo as cargoDaFolha,")
                .append("t.tipoCargoInicial as tipoCargoInicial, ")
                .append("i.nome as detalheRequisito,")
                .append("t.cargoInicialCodigo, ")
                .append("t.cargoAtualCodigo, ")
                .append("tcet.registroTce, ")
                .append("tcet.exerceSalaAula, ")
                .append("trm.documentosPessoais.cpf, p.parentesco, p.pensionistaPK.registromorto, t.situacaoFuncional , ")
                .append("b.tipoCargoAtual as tipoCargoFolha, ")
                .append("p.dtFim as dataFim, ")
                .append("p.descricaoParentesco as descricaoParentesco) ")
                .append("from Referencia r ")
                .append("left join r.basesList b ")
                .append("left join b.trabalhador t ")
                .append("left join b.divisao d ")
                .append("left join t.aposentadoInativo a ")
                .append("left join b.cargo c ")
                .append("left join c.instrucaoExigida i ")
                .append("left join c.tceMg tc ")
                .append("left join t.sipMgTrabalhador tcet ")
                .append("left join t.pensao p ")
                .append("left join p.trabalhadorRegistroMorto trm ")
                .append("where r.entidadeCodigo = :entidadeCodigo ")
                .append("and (tc.enviarTce = true) ")
                .append("and r.ano = :ano and r.mesCodigo = :mes and r.situacao = 0 ")
                .append("and b.basesPK.entidade is not null ")
                .append("and (b.totalProventos > 0 or b.totalDescontos > 0) ")
                .append("order by 1, 4 ").toString();

        // The same ano and mes values drive both the reference filter and the dismissal-date case
        // expression.
        List<FolhaPagamentoOrgaoTceMgVO> items = em.createQuery(jpql, FolhaPagamentoOrgaoTceMgVO.class)
                .setParameter("entidadeCodigo", parameters.getEntidade().getCodigo())
                .setParameter("ano", parameters.getAno())
                .setParameter("mes", parameters.getMes().getCodigo()).getResultList();
        // The TreeMap detects repeated people and returns them sorted by person key rather than in
        // query order.
        Map<String, FolhaPagamentoOrgaoTceMgVO> distinct = new TreeMap<>();

        for (FolhaPagamentoOrgaoTceMgVO folha : items) {            
            String key = util.getCodigoReduzidoPessoa(folha);
            if (!distinct.containsKey(key)) {
                distinct.put(key, folha);
            } else {
                // Later rows for the same person are folded into the first one with sum; the first
                // row in query order is the object kept.
                distinct.get(key).sum(folha);
            }
        }
        return new LinkedList<>(distinct.values());
    }  

    /**
     * Groups detail rows by getKey, creating a list the first time a key appears. Within each
     * list, rows keep the query order of entity, registration, payment-type letter and
     * remuneration type.
     */
    public Map<String, List<DetalhamentoFolhaPagamentoTceMgVO>> getDetalhesDaFolhaDePagamentoMapped(
            TceMgParameters parameters) {
        Map<String, List<DetalhamentoFolhaPagamentoTceMgVO>> detalhesMapped = new TreeMap<>();
        for (DetalhamentoFolhaPagamentoTceMgVO detalhamento : findDetalhesDaFolhaDePagamento(parameters)) {
            String key = detalhamento.getKey();
            if (!detalhesMapped.containsKey(key)) {
                detalhesMapped.put(key, new LinkedList<>());
            }
            detalhesMapped.get(key).add(detalhamento);
        }
        return detalhesMapped;
    }

    /**
     * Writes the pension columns for one row. Pensioners linked to an institutor registration get
     * the institutor's CPF, death date, dependency type and, for OUTRAS, its description.
     * Pensioners without such a link are written as judicial pensions with a fixed code and
     * description.
     */
    public void writePensionData(FolhaPagamentoOrgaoTceMgVO vo, TceMgParameters parameters,
            CSVPrinter printer, List<BusinessException> exceptions) throws IOException{
        final String TIPO_DEPENDENCIA = "11";
        if(vo.isPensionista()){
            // Verificar se o pensionista tem registro vinculado ao instituidor da pensao
            boolean haveInstituidorPensao = haveInstituidorPensaoBy(
                    parameters.getEntidade().getCodigo(), vo.getRegistro());
            // True when at least one Pensionista row exists for the entity and this pensioner
            // registration.
            if(haveInstituidorPensao){
                // CPF do instituidor da pensao
                if(!StringUtils.isBlank(vo.getCpfInstituidorPensao())) {
                    printer.print(vo.getCpfInstituidorPensao());
                } else {
                    exceptions.add(new BusinessException("[35] Informe O CPF do instituidor da pens\u00e3o.")
                            .addContextValue("REGISTRO:", vo.getRegistro()));
                }
                // Data do Obito do instituidor da Pensao
                try {
                    // Looked up by the institutor's registration, not the pensioner's. With no
                    // matching movement the query throws NoResultException, and error [36] is
                    // queued instead of a date.
                    Date dataObito = findDataObitoBy(parameters.getEntidade().getCodigo(),
                            vo.getRegistroInstituidorPensao());
                    printer.print(this.util.formatDate(dataObito));
                } catch (NoResultException e) {
                    exceptions.add(new BusinessException("[36] Informe a data do \u00f3bito do instituidor da pens\u00e3o.")
                            .addContextValue("REGISTRO:", vo.getRegistro()));
                }
                // Tipo de parentesco com o instituidor da pensao
                if(vo.getTipoDependenciaPensionista() != null){
                    printer.print(vo.getTipoDependenciaPensionista().getId());
                }else{
                    exceptions.add(new BusinessException("[37] Informe o tipo de parentesco entre o pensionista e o instituidor da pens\u00e3o.")
                            .addContextValue("REGISTRO:", vo.getRegistro()));
                }
                
                // Compared by identity, so a null dependency type also takes the else branch and
                // prints a blank description.
                if (vo.getTipoDependenciaPensionista() == TipoDependenciaPensionista.OUTRAS) {
                    // OUTRAS needs a free-text description; when it is empty, the column is
                    // skipped and error [38] is queued.
                    if (StringUtils.isEmpty(vo.getDescricaoParentesco())) {
                        exceptions.add(new BusinessException("[38] Informe a descri\u00e7\u00e3o do tipo de parentesco entre o pensionista e o instituidor da pens\u00e3o.")
                                .addContextValue("REGISTRO:", vo.getRegistro()));
                    }else{
                        printer.print(vo.getDescricaoParentesco());
                    }
                }else
                    printer.print(" ");
            }else{ // O Pensionista nao possui registro vinculado ao instituidor da pensao
                printer.print(" "); // CPF do instituidor da pensao
                // Data do obito do instituidor da pensao: data de concessao da pensao ou, na falta dela, a da admissao
                if(vo.getDataConcessaoPensao() == null && vo.getDataAdmissao() == null){
                    exceptions.add(new BusinessException("[36] Informe a data do \u00f3bito do instituidor da pens\u00e3o.")
                            .addContextValue("REGISTRO:", vo.getRegistro()));
                }else{
                    Date grantDate = vo.getDataConcessaoPensao() == null ? vo.getDataAdmissao() : vo.getDataConcessaoPensao();
                    printer.print(this.util.formatDate(grantDate));
                }
                // Por tratar-se de uma pensao judicial, o codigo do tipo de parentesco entre o pensionista
                // e o instituidor da pensao e fixado em 11 - Pensao Judicial
                printer.print(TIPO_DEPENDENCIA); // Tipo de parentesco com o instituidor da pensao
                // Fixed description that goes with the fixed dependency code above.
                printer.print("PENSAO JUDICIAL");
            }
        }else{
            printer.print(" "); // CPF instituidor da pensao
            printer.print(" "); // Data de obito do instituidor da pensao
            printer.print(" "); // Tipo de parentesco com o instituidor da pensao
            printer.print(" "); // Descricao do tipo de parentesco entre o pensionista e o instituidor da pensao
        }
    }
    
    /**
     * Counts Pensionista rows whose key matches the entity and pensioner registration; any count
     * above zero means the pensioner is linked to an institutor. The null check guards the boxed
     * result before unboxing.
     */
    public boolean haveInstituidorPensaoBy(String entidade, String registroPensionista){
        Long qtd = 
                em.createQuery("  SELECT           COUNT(p.pensionistaPK.entidade)  "
                        + " FROM           Pensionista p  "
                        + " WHERE           p.pensionistaPK.entidade            = :entidade  "
                        + " AND     p.pensionistaPK.registropensionista = :registroPensionista", Long.class)
                .setParameter("entidade", entidade)
                .setParameter("registroPensionista", registroPensionista)
                .getSingleResult();
        return qtd != null && qtd.intValue() > 0;
    }
    
    /**
     * Returns the start date of the SEFIP movement with cause code CAUSA_MORTE for the given
     * registration. getSingleResult throws NoResultException when no such movement exists, and
     * writePensionData catches it.
     */
    public Date findDataObitoBy(String entidade, String registroTrabalhador){
        final String CAUSA_MORTE = "60";
        Date dataObito = em.createQuery(" SELECT s.dataInicio "
                + " FROM MovimentoSefip s "
                + " WHERE s.entidadeCodigo = :empresa "
                + " AND s.registro = :registro "
                + " AND s.causaCodigo = :causa ", Date.class)
                .setParameter("empresa", entidade)
                .setParameter("registro", registroTrabalhador)
                .setParameter("causa", CAUSA_MORTE)
                .getSingleResult();
        return dataObito;
    }

    /**
     * Sums the month's movement values per entity, registration, remuneration type, event, rubric
     * and payment-type letter, leaving out events whose classification is hidden in movements. The
     * letter comes from the reference type: 1 gives M, 4 or 5 gives D, and any other value gives
     * E. GROUP BY lists every selected position except 10, the sum itself.
     */
    public List<DetalhamentoFolhaPagamentoTceMgVO> findDetalhesDaFolhaDePagamento(TceMgParameters parameters) {
        String name = DetalhamentoFolhaPagamentoTceMgVO.class.getName();
        String jpql = new StringBuilder().append("SELECT NEW ").append(name).append("(m.entidadeCodigo,")
                .append("m.registro,").append("tc.tipoRemuneracao, ")
                .append("e.eventoPK.codigo, ").append("e.nome, ")
                .append("e.naturezaEvento, ")
                .append("tcr.codigo, ").append("tcr.descricao, ")
                .append("case ")
                .append("   when r.tipo = '1' then 'M' ")
                .append("   when r.tipo in ('4', '5') then 'D' ")
                .append("   else 'E' ")
                .append("end, ")
                .append("sum(m.valor), ")                
                .append("r.tipo, ").append("tcet.registroTce) ").append("FROM Referencia r ")
                .append("LEFT JOIN r.movimentoList m ").append("LEFT JOIN m.evento e  ")
                .append("LEFT JOIN e.tceMg tc ")
                .append("LEFT JOIN tc.rubrica tcr ")
                .append("LEFT JOIN m.trabalhador t ")
                .append("LEFT JOIN t.sipMgTrabalhador tcet ")
                .append("WHERE r.entidadeCodigo = :entidadeCodigo ")                
                .append("AND r.ano = :ano ")
                .append("AND r.mesCodigo = :mes ").append("AND r.situacao = 0 ")
                .append("AND e.classificacaoEvento not in (:classificacaoDiferente) ")
                .append("GROUP BY 1,2,3,4,5,6,7,8,9,11,12 ").append("order by 1,2,9,3 ").toString();

        return em.createQuery(jpql, DetalhamentoFolhaPagamentoTceMgVO.class)
                .setParameter("entidadeCodigo", parameters.getEntidade().getCodigo())
                .setParameter("ano", parameters.getAno())
                .setParameter("mes", parameters.getMes().getCodigo()).setParameter("classificacaoDiferente", EventoClassificacao.getOcultosNoMovimento())
                .getResultList();
    }

    /**
     * Returns null for anyone not commissioned, without running a query. For commissioned people
     * it first returns the dismissal date when the initial cargo type is commission, the current
     * cargo equals the payroll cargo and the date lies in the reference period. Failing that, it
     * returns the end date of a matching cargo history entry in the same period, or null.
     */
    public Date getDataExclusaoComissionadoPorDemissao(TceMgParameters parameters, FolhaPagamentoOrgaoTceMgVO vo) {
        if (vo.isComissionado()) {
            String jpql = "select t.dataDemissao from Trabalhador t where t.trabalhadorPK.entidade = :entidade "
                    + "and t.trabalhadorPK.registro = :registro and t.tipoCargoInicial = :comissionado "
                    + "and t.dataDemissao between :inicio and :fim and t.cargoAtualCodigo = :cargoDaFolha ";

            try {
                return em.createQuery(jpql, Date.class)
                        .setParameter("entidade", parameters.getEntidade().getCodigo())
                        .setParameter("registro", vo.getRegistro())
                        .setParameter("comissionado", TrabalhadorTipoCargo.COMISSAO_CONFIANCA.getCodigo())
                        .setParameter("inicio", parameters.getDataInicioReferencia())
                        .setParameter("fim", parameters.getDataFimReferencia())
                        .setParameter("cargoDaFolha", vo.getCargoDaFolha())
                        .getSingleResult();
            } catch (NoResultException e) {
                // Fallback when no dismissal matched: a cargo history end date for the payroll
                // cargo inside the period.
                jpql = " select htc.dataTermino from HistoricoTrabalhadorCargo htc where htc.entidadeCodigo = :entidade "
                        + "and htc.registro = :registro and htc.cargoCodigo = :cargoDaFolha "
                        + "and htc.dataTermino between :inicio and :fim ";
                try {
                    return em.createQuery(jpql, Date.class)
                            .setParameter("entidade", parameters.getEntidade().getCodigo())
                            .setParameter("registro", vo.getRegistro())
                            .setParameter("inicio", parameters.getDataInicioReferencia())
                            .setParameter("fim", parameters.getDataFimReferencia())
                            .setParameter("cargoDaFolha", vo.getCargoDaFolha())
                            .getSingleResult();
                } catch (NoResultException nre) {
                    return null;
                }
            }
        }
        return null;
    }

}
