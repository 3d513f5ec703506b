/*
 * Maps the languages of a person by CPF rather than by contract, so every contract of the same
 * person sees the same rows. The language is stored as a two-character code through the nested
 * converter. The converter writes Idioma.getCodigo(), and on read it scans Idioma.values() for the
 * first matching code.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A language the person (by CPF) speaks. */
@Entity
@Table(name = "TRABALHADOR_IDIOMA")
@Getter
@Setter
public class TrabalhadorIdioma implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The key is a primitive int assigned by the caller, so a new object has id 0.
     */
    @Id
    @Column(name = "ID")
    private int id;

    @Column(name = "CPF", length = 11)
    private String cpf;

    @Convert(converter = IdiomaConverter.class)
    @Column(name = "IDIOMA", length = 2)
    private Idioma idioma;

    @javax.persistence.Converter
    public static class IdiomaConverter implements AttributeConverter<Idioma, String> {
        @Override
        public String convertToDatabaseColumn(Idioma i) {
            return i == null ? null : i.getCodigo();
        }

        @Override
        public Idioma convertToEntityAttribute(String c) {
            // The match is exact, case-sensitive and untrimmed; a null or unknown column value
            // gives null rather than an error.
            for (Idioma i : Idioma.values()) {
                if (i.getCodigo().equals(c)) {
                    return i;
                }
            }
            return null;
        }
    }
}
