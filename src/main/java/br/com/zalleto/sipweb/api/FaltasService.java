/*
 * Declares a local EJB contract for counting Falta records of a TrabalhadorPK between two dates
 * given as Strings, and for replicating a Falta by a TipoReplicacao.
 */
package br.com.zalleto.sipweb.api;

import br.com.zalleto.sip.business.util.exception.LancamentoFaltaExceptionList;
import br.com.zalleto.sip.persistence.entity.Falta;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.enums.geral.TipoReplicacao;

import javax.ejb.Local;

@Local
public interface FaltasService {

   int contarQuantidadeFaltas(TrabalhadorPK trabalhadorPK, String dataInicio, String dataFim);
         
   /**
    * qtdParcelaFalta is a boxed Integer and can be null, and failures surface as a
    * LancamentoFaltaExceptionList.
    */
   void replicar(Falta falta, TipoReplicacao tipoReplicacao, Integer qtdParcelaFalta) throws LancamentoFaltaExceptionList;
}
