package br.com.zalleto.sip.business.api;

import javax.ejb.Local;

/** Payroll parameters; injected by the eventuals service, which calls none of it yet. */
@Local
public interface ParametrosService {
}
