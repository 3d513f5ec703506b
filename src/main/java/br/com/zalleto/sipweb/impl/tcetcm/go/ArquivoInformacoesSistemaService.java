/*
 * Writes the information-system file for one reference period into the given directory by passing
 * a new TcmgoFormatter and the reference to ArquivoInformacoesDoSistemaDeInformatica.
 */
package br.com.zalleto.sipweb.impl.tcetcm.go;

import br.com.zalleto.sip.business.impl.go.tcm.TcmgoFormatter;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoReferencia;
import br.com.zalleto.sip.business.impl.go.tcm.arquivos.ArquivoInformacoesDoSistemaDeInformatica;

import java.io.IOException;
import java.nio.file.Path;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class ArquivoInformacoesSistemaService {

    /**
     * A formatter is built on each call, so the bean keeps no formatting state between calls; an
     * IOException from writing reaches the caller unchanged.
     */
    public void gerar(TcmgoReferencia referencia, Path orgaoDirectory) throws IOException {
        TcmgoFormatter formatter = new TcmgoFormatter();
        new ArquivoInformacoesDoSistemaDeInformatica(formatter)
                .referencia(referencia)
                .gerarArquivo(orgaoDirectory);
    }
}
