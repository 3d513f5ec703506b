/*
 * Holds an entity's code, name, identifier and type, and recognises two particular entities by
 * matching upper-cased substrings of nome.
 */
package br.com.zalleto.sip.persistence.vo;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** The few fields of an entity that reports and e-mails show. */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class EntidadeMinVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String codigo;
    private String nome;
    private String identificador;

    /** The town council of Presidente Prudente, which has its own consignment events. */
    public boolean isCamaraPresidentePrudente() {
        // A null name becomes empty text, so the check returns false instead of throwing.
        // Upper-casing makes the match case-insensitive, and both the accented and the plain
        // spelling of the word are tried.
        String n = nome == null ? "" : nome.toUpperCase();
        return (n.contains("CAMARA") || n.contains("CÂMARA")) && n.contains("PRESIDENTE PRUDENTE");
    }

    /** The town hall of Casimiro de Abreu, which has its own margin rule. */
    public boolean isPrefeituraCasimiroAbreu() {
        String n = nome == null ? "" : nome.toUpperCase();
        // Both words must appear, in any order or position.
        return n.contains("PREFEITURA") && n.contains("CASIMIRO DE ABREU");
    }

    private br.com.zalleto.sip.persistence.entity.EntidadeTipo tipo;

    /**
     * This form leaves tipo null. The all-arguments constructor takes tipo last, after
     * identificador, because that follows the field order.
     */
    public EntidadeMinVo(String codigo, String nome, String identificador) {
        this.codigo = codigo;
        this.nome = nome;
        this.identificador = identificador;
    }
}
