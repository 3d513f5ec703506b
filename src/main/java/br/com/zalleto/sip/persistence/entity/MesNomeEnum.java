package br.com.zalleto.sip.persistence.entity;

/** Months of the year; the code is the two-digit month ("01".."12"). */
public enum MesNomeEnum {
    JANEIRO("01", "Janeiro"), FEVEREIRO("02", "Fevereiro"), MARCO("03", "Março"), ABRIL("04", "Abril"),
    MAIO("05", "Maio"), JUNHO("06", "Junho"), JULHO("07", "Julho"), AGOSTO("08", "Agosto"),
    SETEMBRO("09", "Setembro"), OUTUBRO("10", "Outubro"), NOVEMBRO("11", "Novembro"), DEZEMBRO("12", "Dezembro");

    private final String codigo;
    private final String nome;

    MesNomeEnum(String codigo, String nome) {
        this.codigo = codigo;
        this.nome = nome;
    }

    public String getCodigo() { return codigo; }

    public Integer getCodigoInt() { return Integer.valueOf(codigo); }

    public String getNome() { return nome; }

    /** The month of a code, with or without the leading zero. */
    public static MesNomeEnum of(String codigo) {
        if (codigo == null) {
            return null;
        }
        for (MesNomeEnum m : values()) {
            if (m.getCodigoInt().toString().equals(codigo.trim().replaceFirst("^0", ""))) {
                return m;
            }
        }
        return null;
    }
}
