package br.com.zalleto.sip.persistence.entity;

/** Nature of a post (CARGOS.NATUREZA). */
public enum CargoNatureza {
    EFETIVO("1"),
    COMISSIONADO("2"),
    TEMPORARIO("3"),
    ELETIVO("4"),
    EMPREGO_PUBLICO("5");

    private final String codigo;

    CargoNatureza(String codigo) {
        this.codigo = codigo;
    }

    public String getCodigo() { return codigo; }

    /** The nature of a code; null if none. */
    public static CargoNatureza get(String codigo) {
        for (CargoNatureza n : values()) {
            if (n.codigo.equals(codigo == null ? null : codigo.trim())) {
                return n;
            }
        }
        return null;
    }
}
