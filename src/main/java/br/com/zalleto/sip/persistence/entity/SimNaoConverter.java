/*
 * Converts Boolean attributes to and from one-letter text in both directions.
 */
package br.com.zalleto.sip.persistence.entity;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Boolean attribute kept as 'S'/'N' in a CHAR(1) column: JPQL may compare it with 'S' or with true.
 */
@Converter
public class SimNaoConverter implements AttributeConverter<Boolean, String> {

    @Override
    public String convertToDatabaseColumn(Boolean value) {
        // A null Boolean is written as NULL, not as 'N'.
        return value == null ? null : (value ? "S" : "N");
    }

    @Override
    public Boolean convertToEntityAttribute(String value) {
        // Trims the value and ignores case, so " s" reads as true; any other text reads as false,
        // and NULL stays null.
        return value == null ? null : "S".equalsIgnoreCase(value.trim());
    }
}
