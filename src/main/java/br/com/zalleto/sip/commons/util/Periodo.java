/*
 * Immutable pair of start and end dates with an all-arguments constructor and getters generated by
 * Lombok; neither date is checked.
 */
package br.com.zalleto.sip.commons.util;

import java.util.Date;
import lombok.AllArgsConstructor;
import lombok.Getter;

/** A period between two dates. */
@Getter
@AllArgsConstructor
public class Periodo {

    private final Date inicio;
    private final Date fim;
}
