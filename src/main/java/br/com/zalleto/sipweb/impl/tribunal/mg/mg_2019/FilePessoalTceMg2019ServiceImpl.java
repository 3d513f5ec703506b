/*
 * Builds the PESSOA.csv file for one entity and reference month. getTrabalhadorTceMGVOList selects
 * the workers, and generate keeps one row per CPF before writing one record for each of them
 * through the CSVPrinter that TceMg2019ServiceUtil creates. For an initial load, a header record
 * for the teto organ's CNPJ comes first. Errors from single fields are collected rather than
 * stopping the run, so all of them are thrown together as one BusinessExceptionList after the
 * whole file is written. When no worker matches, the file holds only the field written by
 * writeDeclaracaoDeInexistencia.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg.mg_2019;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.commons.util.SIPDateUtil;
import br.com.zalleto.sip.commons.util.SIPUtil;
import br.com.zalleto.sip.persistence.entity.TrabalhadorSituacao;
import br.com.zalleto.sip.persistence.vo.OrgaoDoTetoVO;
import br.com.zalleto.sip.persistence.vo.TceMgParameters;
import br.com.zalleto.sip.persistence.vo.TrabalhadorTceMgVO;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2019.FilePessoalTceMg2019Service;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.csv.CSVPrinter;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class FilePessoalTceMg2019ServiceImpl implements FilePessoalTceMg2019Service {

    /**
     * Used only by getTrabalhadorTceMGVOList.
     */
    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;
    private final TceMg2019ServiceUtil util = new TceMg2019ServiceUtil();

    /**
     * First field of every record, both the organ header and the worker rows.
     */
    private static final String TIPO_REGISTRO_CADASTRO = "10";

    @Override
    public File generate(TceMgParameters parameters, OrgaoDoTetoVO orgaoDoTetoVO) throws BusinessExceptionList, IOException {
        String entidadeCodigo = parameters.getEntidade().getCodigo();
        String ano = parameters.getAno();
        String mes = parameters.getMes().getCodigo();

        // The query groups by registration as well as by CPF, so a person with several
        // registrations can come back as several rows.
        List<TrabalhadorTceMgVO> trabalhadores = getTrabalhadorTceMGVOList(entidadeCodigo, ano, mes, parameters.isCargaInicial());
        // Keyed by CPF, so a later row replaces an earlier one: only the last row per person in
        // query order survives. Output order then follows the HashMap, not the query.
        Map<String, TrabalhadorTceMgVO> distinct = new HashMap<>();
        for (TrabalhadorTceMgVO vo : trabalhadores) {
            distinct.put(vo.getCpf(), vo);
        }
        trabalhadores = new ArrayList<>(distinct.values());
        File file = SIPUtil.createTempFile("PESSOA.csv");

        CSVPrinter printer = util.createCsvPrinter(file);

        List<BusinessException> exceptions = new LinkedList<>();
        // Document-type code written as the second field of every worker record.
        final char TIPO_DOCUMENTO_CPF = '1';
        try {
            // An empty result takes the else branch, and the file then holds only the declaration.
            if (trabalhadores.size() > 0) {
                if (parameters.isCargaInicial()) {
                    final String CADASTRO_INICIAL = "1";
                    final char TIPO_DOCUMENTO_CNPJ = '2';
                    printer.print(TIPO_REGISTRO_CADASTRO);
                    printer.print(TIPO_DOCUMENTO_CNPJ);
                    try {
                        // If formatting fails, this field is left out and the error is kept. The
                        // list is thrown before the return, so the caller never receives that
                        // file.
                        printer.print(util.formatCnpj(orgaoDoTetoVO.getCnpj()));
                    } catch (BusinessException ex) {
                        exceptions.add(ex);
                    }
                    printer.print(SIPUtil.getSemAcento(orgaoDoTetoVO.getNome()));
                    // Blank placeholder fields, written as a single space rather than left empty.
                    printer.print(" ");
                    printer.print(" ");
                    printer.print(CADASTRO_INICIAL);
                    printer.print(" ");
                    // The header always ends its line, so the first worker record starts on a new
                    // one.
                    printer.println();
                }

                // An index loop is used so the last record can be written without a trailing line
                // break.
                for (int i = 0; i < trabalhadores.size(); i++) {
                    TrabalhadorTceMgVO vo = trabalhadores.get(i);
                    printer.print(TIPO_REGISTRO_CADASTRO);
                    printer.print(TIPO_DOCUMENTO_CPF);
                    try {
                        printer.print(util.getNroDocumento(vo));
                    } catch (BusinessException ex) {
                        exceptions.add(ex);
                    }
                    try {
                        printer.print(util.getNome(vo));
                    } catch (BusinessException ex) {
                        exceptions.add(ex);
                    }
                    try {
                        printer.print(util.getSexo(vo));
                    } catch (BusinessException ex) {
                        exceptions.add(ex);
                    }
                    try {
                        printer.print(util.getDataNascimento(vo));
                    } catch (BusinessException ex) {
                        exceptions.add(ex);
                    }
                    // The type depends on the row, the month and the load flag; the justification
                    // on the next line depends only on this type.
                    String tipoCadastro = util.getTipoCadastro(vo, ano, mes, parameters.isCargaInicial());
                    printer.print(tipoCadastro);
                    printer.print(util.getJustificativaAlteracaoPessoal(tipoCadastro));
                    // A line break is written between records only. With three workers, the file
                    // gets two breaks and no break at the end.
                    if (i + 1 < trabalhadores.size()) {
                        printer.println();
                    }
                }

            } else {
                writeDeclaracaoDeInexistencia(printer);
            }
            // Thrown inside the try, so the finally block still flushes and closes the file before
            // the exception leaves.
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
     * Builds TrabalhadorTceMgVO objects through a JPQL constructor expression, so the select order
     * must match the constructor's parameters. A worker matches if admitted in the month, or
     * changed in the month while still normal or dismissed from the month on, or, for an initial
     * load, admitted before month end under the same condition. The subquery takes the earliest
     * admission among all registrations that share the CPF.
     */
    public List<TrabalhadorTceMgVO> getTrabalhadorTceMGVOList(String entidade, String ano, String mes, Boolean cargaInicial) {
        String className = TrabalhadorTceMgVO.class.getName();
        String jpql = new StringBuilder()
                .append("select new ").append(className).append("(")
                .append("t.matricula, ") // matricula
                .append("t.trabalhadorPK.registro, ") // registro
                .append("t.documentosPessoais.cpf, ") // cpf
                .append("t.nome, ") // nome
                .append("t.dadosPessoais.caracteristicasFisicas.sexo, ") // sexo
                .append("t.dataNascimento, ") // dataNascimento
                .append("(")
                .append("\tselect min(_t.dataAdmissao) from Trabalhador _t ")
                .append("\twhere ")
                .append("\t_t.documentosPessoais.cpf = t.documentosPessoais.cpf ")
                .append("\tand (_t.dataDemissao is null or _t.dataDemissao >= '01.01.2013') ")
                .append("), ") //dataContratacao
                .append("min(t.dataAdmissao), ") // dataAdmissao
                .append("max(t.dataHoraAlteracao), ") // dataHoraAlteracao
                .append("tcet.registroTce) ") // registroTce
                .append("from Trabalhador t ")
                .append("left join t.cargoAtual ca ")
                .append("left join ca.tceMg tce ")
                .append("left join t.sipMgTrabalhador tcet ")
                .append("where ")
                .append("t.entidade.codigo = :entidadeCodigo ")
                .append("and (tce.enviarTce is null or tce.enviarTce = true)")
                .append("and (t.dataDemissao is null or t.dataDemissao >= '01.01.2013') ")
                .append("and (")
                .append("\t(t.dataAdmissao between :primeiroDiaMes and :ultimoDiaMes) ")
                .append("\tor (")
                .append("\t\tt.dataHoraAlteracao between :primeiroDiaMes and :ultimoDiaMes ")
                .append("\t\tand (t.situacao = :normal or t.dataDemissao >= :primeiroDiaMes)")
                .append("\t) ")
                .append("\tor (")
                .append("\t\t(true = :cargaInicial or true = :cargaInicialLayout2019 )")
                .append("\t\tand t.dataAdmissao < :ultimoDiaMes ")
                .append("\t\tand (t.situacao = :normal or t.dataDemissao >= :primeiroDiaMes)")
                .append("\t) ")
                .append(") ")
                .append("group by 1,2,3,4,5,6,7,10 ").toString();

        // Month bounds come from the year and month codes. cargaInicialLayout2019 is true for one
        // fixed year/month pair only, and it makes that period match workers the way an initial
        // load does.
        return em.createQuery(jpql, TrabalhadorTceMgVO.class)
                .setParameter("entidadeCodigo", entidade)
                .setParameter("normal", TrabalhadorSituacao.NORMAL.getCodigo())
                .setParameter("primeiroDiaMes", SIPDateUtil.getFirstDateOfMonth(ano, mes))
                .setParameter("ultimoDiaMes", SIPDateUtil.getLastDateOfMonth(ano, mes))
                .setParameter("cargaInicial", cargaInicial)
                .setParameter("cargaInicialLayout2019", ano.equals("2019") && mes.equals("01"))
                .getResultList();

    }

    /**
     * Writes only the field 99, with no line break. It flushes but does not close, because
     * generate closes the printer in its finally block.
     */
    public void writeDeclaracaoDeInexistencia(CSVPrinter printer) throws IOException {
        printer.print("99");
        printer.flush();
    }

}
