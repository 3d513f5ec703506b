package br.com.zalleto.sip.business.impl.go.tcm;

/** State of one export run, shared by the writers of one órgão. */
public class TcmgoHelper {
}
