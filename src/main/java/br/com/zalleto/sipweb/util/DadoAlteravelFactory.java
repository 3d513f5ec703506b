/*
 * Picks the DadoAlteravel for an entity by its runtime class and passes the EntityManager through.
 * Building the result therefore already runs that form's database queries.
 */
package br.com.zalleto.sipweb.util;

import br.com.zalleto.sip.persistence.entity.CursoExtraCurricular;
import br.com.zalleto.sip.persistence.entity.Dependente;
import br.com.zalleto.sip.persistence.entity.EmpregoAnterior;
import br.com.zalleto.sip.persistence.entity.EnsinoSuperior;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorConta;
import br.com.zalleto.sip.persistence.entity.TrabalhadorEstadoSaoPaulo;
import br.com.zalleto.sip.persistence.entity.TrabalhadorIdioma;

import javax.persistence.EntityManager;

public class DadoAlteravelFactory {
    
    public static DadoAlteravel create(Object entity, EntityManager em) {       
        // The tests run top to bottom and the first match wins, so a subclass must be checked
        // before any superclass in the list.
        if(entity instanceof Trabalhador){
            return new DadoAlteravelTrabalhador(em);
        }else if(entity instanceof Dependente){
            return new DadoAlteravelDependente(em);
        }else if(entity instanceof EnsinoSuperior){
            return new DadoAlteravelEnsinoSuperior(em);
        }else if(entity instanceof CursoExtraCurricular){
            return new DadoAlteravelCursoExtraCurricular(em);
        }else if(entity instanceof TrabalhadorIdioma){
            return new DadoAlteravelIdioma(em);
        }else if(entity instanceof TrabalhadorConta){
            return new DadoAlteravelContaBancaria(em);
        }else if(entity instanceof EmpregoAnterior){
            return new DadoAlteravelEmpregoAnterior(em);
        }else if(entity instanceof TrabalhadorEstadoSaoPaulo){
            // TrabalhadorEstadoSaoPaulo gets the state-information form, which reuses the
            // TRABALHADOR form ID and keeps only SMA_ columns.
            return new DadoAlteravelInformacoesEstaduais(em);
        }else {
            // Any other class is rejected, and the message names its simple class name.
            throw new IllegalArgumentException("Não foi possível criar um DadoAlteravel com a classe "
                                                +entity.getClass().getSimpleName());
        }
    }
    
}
