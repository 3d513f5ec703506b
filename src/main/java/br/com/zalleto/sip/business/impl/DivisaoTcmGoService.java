package br.com.zalleto.sip.business.impl;

import javax.ejb.Stateless;

/** TCM-GO data of divisions (injected by the NEW órgão file, which calls nothing on it). */
@Stateless
public class DivisaoTcmGoService {
}
