/*
 * Serializable mutable cell with year and month as strings, plus nomeMes. Lombok's all-args
 * constructor takes the fields in declaration order, so reordering them changes the constructor
 * signature callers rely on.
 */
package br.com.zalleto.sipweb.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** One cell of the financial record: an event (or total row) in a month. */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class FichaFinanceiraEventoVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String codEvento;
    private String ano;
    private String mes;
    private String natureza;
    private String nomeMes;
    private String nomeEvento;
    private Double valor;
    private Double quantidade;
}
