/*
 * Lists the twelve months with their two-digit codes and looks a month up from a code written with
 * or without a leading zero.
 */
package br.com.zalleto.sip.persistence.entity;

/** Months of the year; the code is the two-digit month ("01".."12"). */
public enum MesNomeEnum {
    JANEIRO("01"), FEVEREIRO("02"), MARCO("03"), ABRIL("04"),
    MAIO("05"), JUNHO("06"), JULHO("07"), AGOSTO("08"),
    SETEMBRO("09"), OUTUBRO("10"), NOVEMBRO("11"), DEZEMBRO("12");

    private final String codigo;

    MesNomeEnum(String codigo) {
        this.codigo = codigo;
    }

    public String getCodigo() { return codigo; }

    public Integer getCodigoInt() { return Integer.valueOf(codigo); }

    /** The month of a code, with or without the leading zero. */
    public static MesNomeEnum of(String codigo) {
        if (codigo == null) {
            return null;
        }
        for (MesNomeEnum m : values()) {
            // Compares without zeros on either side: "03" and " 3" both become "3", matching
            // MARCO; "00", "13" or text match nothing and give null.
            if (m.getCodigoInt().toString().equals(codigo.trim().replaceFirst("^0", ""))) {
                return m;
            }
        }
        return null;
    }
}
