/*
 * Stateless bean for CadastroTrabalhadorService that declares no members of its own.
 */
package br.com.zalleto.sip.business.impl;

import br.com.zalleto.sip.business.api.CadastroTrabalhadorService;
import javax.ejb.Stateless;

@Stateless
public class CadastroTrabalhadorServiceImpl implements CadastroTrabalhadorService {
}
