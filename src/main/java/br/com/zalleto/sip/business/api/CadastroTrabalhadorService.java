package br.com.zalleto.sip.business.api;

import javax.ejb.Local;

/** Registration of workers (injected by the request beans; no member is called yet). */
@Local
public interface CadastroTrabalhadorService {
}
