package br.com.zalleto.sip.business.impl;

import javax.ejb.Stateless;

/** Digital document PDFs (injected by the TCM-GO órgão file, which calls nothing on it). */
@Stateless
public class DocumentoDigitalPdfService {
}
