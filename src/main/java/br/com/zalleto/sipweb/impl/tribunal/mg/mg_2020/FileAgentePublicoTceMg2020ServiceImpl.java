/*
 * Builds the VIAP.csv public-agent file. It loads the entity's workers for the reference year and
 * month, narrows them by admission date, and writes one type 10 row per worker with document
 * number, matricula and registration. Document errors are collected and raised together after the
 * loop. When no worker remains, the declaration of non-existence is written instead.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg.mg_2020;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.commons.util.SIPUtil;
import br.com.zalleto.sip.persistence.vo.TceMgParameters;
import br.com.zalleto.sip.persistence.vo.TrabalhadorTceMgVO;
import br.com.zalleto.sipweb.api.tribunal.mg.TrabalhadorTceMgService;
import br.com.zalleto.sipweb.api.tribunal.mg.WriterDeclaracaoInexistenciaService;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2020.FileAgentePublicoTceMg2020Service;
import br.com.zalleto.sipweb.impl.tribunal.mg.mg_2019.TceMg2019ServiceUtil;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.commons.csv.CSVPrinter;

@Stateless
@TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
public class FileAgentePublicoTceMg2020ServiceImpl implements FileAgentePublicoTceMg2020Service,
        br.com.zalleto.sipweb.api.tribunal.mg.mg_2019.FileAgentePublicoTceMg2019Service {

    private final TceMg2019ServiceUtil util = new TceMg2019ServiceUtil();

    private static final String TIPO_REGISTRO_CADASTRO = "10";

    @EJB
    private TrabalhadorTceMgService trabalhadorTceMgService;

    @EJB
    private WriterDeclaracaoInexistenciaService writerDeclaracaoInexistenciaService;

    @Override
    public File generate(TceMgParameters parameters) throws IOException, BusinessExceptionList {
        String entidadeCodigo = parameters.getEntidade().getCodigo();
        String ano = parameters.getAno();
        String mes = parameters.getMes().getCodigo();

        List<TrabalhadorTceMgVO> trabalhadores = trabalhadorTceMgService.findList(entidadeCodigo, ano, mes, parameters.isCargaInicial());
        
        // The result of the admission-date filter replaces the list, so the empty check below sees
        // only the workers that passed it.
        trabalhadores = util.filterTrabalhadoresByDataAdmissao(trabalhadores, parameters);

        final File file = SIPUtil.createTempFile("VIAP.csv");
        try (CSVPrinter printer = util.createCsvPrinter(file)) {

            if (trabalhadores.size() > 0) {
                List<BusinessException> exceptions = new LinkedList<>();
                for (int i = 0; i < trabalhadores.size(); i++) {
                    final TrabalhadorTceMgVO vo = trabalhadores.get(i);

                    printer.print(TIPO_REGISTRO_CADASTRO);

                    // A failing document lookup leaves that cell out and does not stop the
                    // remaining rows.
                    try {
                        printer.print(util.getNroDocumento(vo));
                    } catch (BusinessException e) {
                        exceptions.add(e);
                    }

                    printer.print(vo.getMatricula().toString());
                    // The TCE registration wins, and the internal registration is used only when
                    // it is null.
                    printer.print(vo.getRegistroTce() == null ? vo.getRegistro() : vo.getRegistroTce());

                    // A line break is written only between rows, so the file ends without a
                    // trailing newline.
                    if (i + 1 < trabalhadores.size()) {
                        printer.println();
                    }
                }

                // The exception leaves the try block, which closes the printer, and the file is
                // not returned to the caller.
                if (exceptions.size() > 0) {
                    throw new BusinessExceptionList(exceptions);
                }
            } else {
                writerDeclaracaoInexistenciaService.write(printer);
            }

            printer.flush();
        }

        return file;
    }

}
