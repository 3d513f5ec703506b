/*
 * Serializable snapshot of a task's progress, with total and feitos set once in the constructor;
 * feitos is not checked against total.
 */
package br.com.zalleto.sip.commons.util;

import java.io.Serializable;
import lombok.Getter;

/** Progress of a task: done out of total. */
@Getter
public class Progress implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long total;
    private final Long feitos;

    public Progress(Long total, Long feitos) {
        this.total = total;
        this.feitos = feitos;
    }
}
