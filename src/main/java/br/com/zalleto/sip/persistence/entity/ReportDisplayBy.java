package br.com.zalleto.sip.persistence.entity;

/** Which payslips a batch report prints: all, only those with lines, or only empty ones. */
public enum ReportDisplayBy {
    TODOS, PREENCHIDOS, VAZIOS;

    public boolean isPreenchidos() { return this == PREENCHIDOS; }

    public boolean isVazios() { return this == VAZIOS; }
}
