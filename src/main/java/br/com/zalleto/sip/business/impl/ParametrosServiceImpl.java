/*
 * Stateless bean for ParametrosService that declares no members of its own.
 */
package br.com.zalleto.sip.business.impl;

import br.com.zalleto.sip.business.api.ParametrosService;
import javax.ejb.Stateless;

@Stateless
public class ParametrosServiceImpl implements ParametrosService {
}
