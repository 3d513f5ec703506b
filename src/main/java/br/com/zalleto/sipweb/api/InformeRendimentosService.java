/*
 * Declares a local EJB contract that lists exercicio strings for a Trabalhador and returns a PDF
 * byte array for one exercicio.
 */
package br.com.zalleto.sipweb.api;

import br.com.zalleto.sip.persistence.entity.Trabalhador;

import java.io.IOException;
import java.util.List;

import javax.ejb.Local;

@Local
public interface InformeRendimentosService {

    byte[] getPDF(Trabalhador trabalhador, String exercicio) throws IOException;

    List<String> getExercicios(Trabalhador trabalhador);

}
