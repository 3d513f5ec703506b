package br.com.zalleto.sip.business.api;

import br.com.zalleto.sip.business.util.exception.TrabalhadorAusenteException;
import javax.ejb.Local;

/** Checks made when a worker signs in. */
@Local
public interface LoginService {

    /** Refuses the clock-in of a worker (by CPF) on leave, vacation or long-service leave today. */
    void validaLoginAcessoFrequencia(String cpf) throws TrabalhadorAusenteException;
}
