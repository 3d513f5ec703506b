package br.com.zalleto.sip.persistence.entity;

/** Schooling level as the RAIS codes it. */
public enum Instrucao {
    ANALFABETO("01", "Analfabeto"), FUNDAMENTAL_INCOMPLETO("02", "Até 5º ano incompleto"),
    FUNDAMENTAL_5("03", "5º ano completo"), FUNDAMENTAL_9_INCOMPLETO("04", "6º ao 9º ano incompleto"),
    FUNDAMENTAL_COMPLETO("05", "Fundamental completo"), MEDIO_INCOMPLETO("06", "Médio incompleto"),
    MEDIO_COMPLETO("07", "Médio completo"), SUPERIOR_INCOMPLETO("08", "Superior incompleto"),
    SUPERIOR_COMPLETO("09", "Superior completo"), MESTRADO("10", "Mestrado"), DOUTORADO("11", "Doutorado"),
    POS_GRADUACAO("12", "Pós-graduação");

    private final String codigo;
    private final String nome;

    Instrucao(String codigo, String nome) {
        this.codigo = codigo;
        this.nome = nome;
    }

    public String getCodigo() { return codigo; }

    public String getNome() { return nome; }
}
