/*
 * Builds the PESSOA.csv temp file with one row per worker of an entity for a reference year and
 * month, after keeping one worker per CPF. Each field is formatted through TceMg2021ServiceUtil.
 * On an initial load, a leading row for the ceiling body in OrgaoDoTetoVO, identified by its CNPJ,
 * comes first. Field-level BusinessExceptions are collected instead of stopping the loop, then
 * thrown together as one BusinessExceptionList once every row is written. With no workers, the
 * file instead holds the declaration written by WriterDeclaracaoInexistenciaService.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg.mg_2021;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.commons.util.SIPUtil;
import br.com.zalleto.sip.persistence.vo.OrgaoDoTetoVO;
import br.com.zalleto.sip.persistence.vo.TceMgParameters;
import br.com.zalleto.sip.persistence.vo.TrabalhadorTceMgVO;
import br.com.zalleto.sipweb.api.tribunal.mg.TrabalhadorTceMgService;
import br.com.zalleto.sipweb.api.tribunal.mg.WriterDeclaracaoInexistenciaService;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2021.FilePessoalTceMg2021Service;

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
public class FilePessoalTceMg2021ServiceImpl implements FilePessoalTceMg2021Service {

    @EJB
    private TrabalhadorTceMgService trabalhadorTceMgService;
    @EJB
    private WriterDeclaracaoInexistenciaService writerDeclaracaoInexistenciaService;
    /**
     * Code printed as the first column of every row in this file.
     */
    private static final String TIPO_REGISTRO_CADASTRO = "10";
    /**
     * Helper that formats and validates each field; the catch blocks below show that it reports
     * bad fields as BusinessException.
     */
    private final TceMg2021ServiceUtil util = new TceMg2021ServiceUtil();

    @Override
    public File generate(final TceMgParameters parameters, OrgaoDoTetoVO orgaoDoTetoVO) throws BusinessExceptionList, IOException {
        String entidadeCodigo = parameters.getEntidade().getCodigo();
        String ano = parameters.getAno();
        String mes = parameters.getMes().getCodigo();

        // The initial-load flag is passed to the query and later to getTipoCadastro, so both see
        // the same value.
        List<TrabalhadorTceMgVO> trabalhadores = trabalhadorTceMgService.findList(entidadeCodigo, ano, mes, parameters.isCargaInicial());

        // remove duplicados pelo CPF
        Map<String, TrabalhadorTceMgVO> distinct = new HashMap<>();
        for (TrabalhadorTceMgVO vo : trabalhadores) {
            // A later worker with the same CPF replaces an earlier one, and rows then follow
            // HashMap iteration order, not query order.
            distinct.put(vo.getCpf(), vo);
        }
        trabalhadores = new ArrayList<>(distinct.values());

        File file = SIPUtil.createTempFile("PESSOA.csv");
        CSVPrinter printer = util.createCsvPrinter(file);

        List<BusinessException> exceptions = new LinkedList<>();

        final char TIPO_DOCUMENTO_CPF = '1';
        try {
            if (trabalhadores.size() > 0) {

                // On an initial load, the ceiling body's row is written before the worker rows and
                // always ends with a line break, because worker rows follow it.
                if (parameters.isCargaInicial()) {
                    final String CADASTRO_INICIAL = "1";
                    final char TIPO_DOCUMENTO_CNPJ = '2';
                    printer.print(TIPO_REGISTRO_CADASTRO);
                    printer.print(TIPO_DOCUMENTO_CNPJ);
                    try {
                        printer.print(util.formatCnpj(orgaoDoTetoVO.getCnpj()));
                    } catch (BusinessException e) {
                        exceptions.add(e);
                    }
                    printer.print(SIPUtil.getSemAcento(orgaoDoTetoVO.getNome()));
                    printer.print(" ");
                    printer.print(" ");//emails/registro
                    printer.print(CADASTRO_INICIAL);
                    printer.print(" ");//justificativa de alteração
                    printer.println();
                }
                for (int i = 0; i < trabalhadores.size(); i++) {
                    TrabalhadorTceMgVO vo = trabalhadores.get(i);

                    printer.print(TIPO_REGISTRO_CADASTRO);
                    printer.print(TIPO_DOCUMENTO_CPF);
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

                    // The registration type also selects the justification cell, so it is computed
                    // once and used for both.
                    String tipoCadastro = util.getTipoCadastro(vo, ano, mes, parameters.isCargaInicial());
                    printer.print(tipoCadastro);
                    printer.print(util.getJustificativaAlteracaoPessoal(tipoCadastro));

                    // A line break is written only between rows, so the file has no trailing
                    // newline; with 3 workers, println runs after rows 0 and 1 only.
                    if (i + 1 < trabalhadores.size()) {
                        printer.println();
                    }
                }
            } else {
                writerDeclaracaoInexistenciaService.write(printer);
            }

            // Thrown only after all rows are written, so the caller gets every field error at
            // once, and the finally block still closes the file.
            if (exceptions.size() > 0) {
                throw new BusinessExceptionList(exceptions);
            }
        } finally {
            // Flushing and closing in finally releases the file handle on both the normal path and
            // the exception path.
            printer.flush();
            printer.close();
        }
        return file;
    }
}
