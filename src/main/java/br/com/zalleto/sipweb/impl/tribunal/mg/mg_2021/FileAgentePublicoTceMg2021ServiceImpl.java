/*
 * Writes the public-agent CSV, with one type 10 row per worker found for the entity, year, month
 * and initial-load flag after the helper filters them by admission date. Each row holds the
 * document number, the matricula and the registration, preferring the TCE registration. An empty
 * list produces a declaration of inexistence instead.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg.mg_2021;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.commons.util.SIPUtil;
import br.com.zalleto.sip.persistence.vo.TceMgParameters;
import br.com.zalleto.sip.persistence.vo.TrabalhadorTceMgVO;
import br.com.zalleto.sipweb.api.tribunal.mg.TrabalhadorTceMgService;
import br.com.zalleto.sipweb.api.tribunal.mg.WriterDeclaracaoInexistenciaService;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2021.FileAgentePublicoTceMg2021Service;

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
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class FileAgentePublicoTceMg2021ServiceImpl implements FileAgentePublicoTceMg2021Service {

    /**
     * Helper for the printer, the admission-date filter and the document number.
     */
    private final TceMg2021ServiceUtil util = new TceMg2021ServiceUtil();
    private static final String TIPO_REGISTRO_CADASTRO = "10";

    @EJB
    private TrabalhadorTceMgService trabalhadorTceMgService;

    @EJB
    private WriterDeclaracaoInexistenciaService writerDeclaracaoInexistenciaService;

    @Override
    public File generate(TceMgParameters parameters) throws IOException, BusinessExceptionList {
        final String entidadeCodigo = parameters.getEntidade().getCodigo();
        final String ano = parameters.getAno();
        final String mes = parameters.getMes().getCodigo();
        List<TrabalhadorTceMgVO> trabalhadores = trabalhadorTceMgService.findList(entidadeCodigo, ano, mes, parameters.isCargaInicial());
        trabalhadores = util.filterTrabalhadoresByDataAdmissao(trabalhadores, parameters);

        File file = SIPUtil.createTempFile("VIAP.csv");
        try (CSVPrinter printer = util.createCsvPrinter(file)) {
            // Document-number failures are collected and thrown together after every worker is
            // written, so one bad record does not hide the others. The affected row is still
            // written, without that field.
            if (trabalhadores.size() > 0) {
                List<BusinessException> exceptions = new LinkedList<>();

                for (int i = 0; i < trabalhadores.size(); i++) {
                    TrabalhadorTceMgVO vo = trabalhadores.get(i);

                    printer.print(TIPO_REGISTRO_CADASTRO);

                    try {
                        printer.print(util.getNroDocumento(vo));
                    } catch (BusinessException ex) {
                        exceptions.add(ex);
                    }

                    printer.print(vo.getMatricula().toString());
                    printer.print(vo.getRegistroTce() == null ? vo.getRegistro() : vo.getRegistroTce());

                    // Line breaks go only between rows, so the last row has none; for example, 3
                    // workers give 2 breaks.
                    if (i + 1 < trabalhadores.size()) {
                        printer.println();
                    }
                }

                if (exceptions.size() > 0)
                    throw new BusinessExceptionList(exceptions);

            } else {
                writerDeclaracaoInexistenciaService.write(printer);
            }

            // A single flush here covers both branches before the try-with-resources closes the
            // printer.
            printer.flush();
        }
        return file;
    }
}
