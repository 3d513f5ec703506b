/*
 * Builds the PESSOA.csv personal-register file for one entity, year and month. Workers come from
 * the worker service and are reduced to one per CPF. Each worker becomes a row of record type,
 * document type, document number, name, sex, birth date, registration type and change
 * justification. On an initial load, a leading row first describes the ceiling body by its CNPJ.
 * Field errors are collected rather than thrown at once, so every bad field is reported together
 * after all rows are written and the printer is closed.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg.mg_2020;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.commons.util.SIPUtil;
import br.com.zalleto.sip.persistence.vo.OrgaoDoTetoVO;
import br.com.zalleto.sip.persistence.vo.TceMgParameters;
import br.com.zalleto.sip.persistence.vo.TrabalhadorTceMgVO;
import br.com.zalleto.sipweb.api.tribunal.mg.TrabalhadorTceMgService;
import br.com.zalleto.sipweb.api.tribunal.mg.WriterDeclaracaoInexistenciaService;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2020.FilePessoalTceMg2020Service;
import br.com.zalleto.sipweb.impl.tribunal.mg.mg_2019.TceMg2019ServiceUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.commons.csv.CSVPrinter;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class FilePessoalTceMg2020ServiceImpl implements FilePessoalTceMg2020Service {

    @EJB
    private TrabalhadorTceMgService trabalhadorTceMgService;

    @EJB
    private WriterDeclaracaoInexistenciaService writerDeclaracaoInexistenciaService;

    private static final String TIPO_REGISTRO_CADASTRO = "10";

    /**
     * One helper instance per bean supplies the CSV printer and most field formatters used below,
     * so format changes to these columns belong in that helper.
     */
    private final TceMg2019ServiceUtil util = new TceMg2019ServiceUtil();

    @Override
    public File generate(TceMgParameters parameters, OrgaoDoTetoVO orgaoDoTetoVO) throws BusinessExceptionList, IOException {

        final String entidadeCodigo = parameters.getEntidade().getCodigo();
        final String ano = parameters.getAno();
        final String mes = parameters.getMes().getCodigo();

        List<TrabalhadorTceMgVO> trabalhadores = trabalhadorTceMgService.findList(entidadeCodigo, ano, mes, parameters.isCargaInicial());
        // Keyed by CPF, so a worker listed more than once keeps only its last occurrence. The
        // rebuilt list follows HashMap iteration order, not query order. Example: rows A (cpf 1),
        // B (cpf 2) and C (cpf 1) leave only B and C.
        Map<String, TrabalhadorTceMgVO> distinct = new HashMap<>();
        for (TrabalhadorTceMgVO trabalhadorTceMgVO : trabalhadores) {
            distinct.put(trabalhadorTceMgVO.getCpf(), trabalhadorTceMgVO);
        }
        trabalhadores = new ArrayList<>(distinct.values());
        final File file = SIPUtil.createTempFile("PESSOA.csv");
        final CSVPrinter printer = util.createCsvPrinter(file);
        final List<BusinessException> exceptions = new LinkedList<>();
        final char TIPO_DOCUMENTO_CPF = '1';
        try {
            // An empty result writes the non-existence declaration in place of any data row.
            if (trabalhadores.size() > 0) {

                // The leading body row exists only on initial load. It ends with println, so the
                // first worker row starts on a new line.
                if (parameters.isCargaInicial()) {
                    final String CADASTRO_INICIAL = "1";
                    final char TIPO_DOCUMENTO_CNPJ = '2';

                    printer.print(TIPO_REGISTRO_CADASTRO);
                    printer.print(TIPO_DOCUMENTO_CNPJ);

                    // A bad CNPJ is recorded and the row goes on without that column, so the
                    // remaining fields are still checked and their errors gathered too.
                    try {
                        printer.print(util.formatCnpj(orgaoDoTetoVO.getCnpj()));
                    } catch (BusinessException e) {
                        exceptions.add(e);
                    }

                    printer.print(SIPUtil.getSemAcento(orgaoDoTetoVO.getNome()));
                    printer.print(" "); //Sexo
                    printer.print(" "); //Data nascimento
                    printer.print(CADASTRO_INICIAL);
                    printer.print(" "); //Justificativa alteracao cadastro pessoal
                    printer.println();
                }

                // An index loop is used so the last row can be recognised when deciding whether to
                // write a line break.
                for (int i = 0; i < trabalhadores.size(); i++) {
                    final TrabalhadorTceMgVO vo = trabalhadores.get(i);

                    printer.print(TIPO_REGISTRO_CADASTRO);
                    printer.print(TIPO_DOCUMENTO_CPF);
                    // Each of the four lookups below is wrapped on its own, so one failing field
                    // does not hide errors in the others of the same worker.
                    try {
                        printer.print(util.getNroDocumento(vo));
                    } catch (BusinessException e) {
                        exceptions.add(e);
                    }
                    try {
                        printer.print(util.getNome(vo));
                    } catch (BusinessException e) {
                        exceptions.add(e);
                    }
                    try {
                        printer.print(util.getSexo(vo));
                    } catch (BusinessException e) {
                        exceptions.add(e);
                    }
                    try {
                        printer.print(util.getDataNascimento(vo));
                    } catch (BusinessException e) {
                        exceptions.add(e);
                    }
                    // The registration type depends on the reference year, month and load mode.
                    // The justification is then derived from that type alone.
                    final String tipoCadastro = util
                            .getTipoCadastro(vo, ano, mes, parameters.isCargaInicial());
                    printer.print(tipoCadastro);
                    printer.print(util.getJustificativaAlteracaoPessoal(tipoCadastro));

                    // A line break separates rows, but none follows the final worker, so the file
                    // has no trailing newline.
                    if (i + 1 < trabalhadores.size()) {
                        printer.println();
                    }
                }
            } else {
                writerDeclaracaoInexistenciaService.write(printer);
            }

            // Thrown only after every row is written. The finally block still flushes and closes
            // the printer, but the file is not returned to the caller.
            if (exceptions.size() > 0) {
                throw new BusinessExceptionList(exceptions);
            }

        } finally {
            printer.flush();
            printer.close();
        }
        return file;
    }

}
