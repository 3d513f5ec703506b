/*
 * Converts EventoNatureza to its code for NATUREZA and back. It trims what is read so surrounding
 * spaces don't break the match. Null stays null in both directions, and an unknown code reads as
 * null.
 */
package br.com.zalleto.sip.persistence.entity;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/** EventoNatureza &lt;-&gt; its code. */
@Converter
public class EventoNaturezaConverter implements AttributeConverter<EventoNatureza, String> {

    @Override
    public String convertToDatabaseColumn(EventoNatureza value) { return value == null ? null : value.getCodigo(); }

    @Override
    public EventoNatureza convertToEntityAttribute(String value) { return value == null ? null : EventoNatureza.toEntity(value.trim()); }
}
