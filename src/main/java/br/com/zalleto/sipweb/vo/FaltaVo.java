/*
 * Read-only absence row (matricula, contrato, nome, dias, data) built through Lombok's all-args
 * constructor, in field order.
 */
package br.com.zalleto.sipweb.vo;

import java.util.Date;
import lombok.AllArgsConstructor;
import lombok.Getter;

/** An absence shown on the portal. */
@Getter
@AllArgsConstructor
public class FaltaVo {

    private Integer matricula;
    private Short contrato;
    private String nome;
    private Double dias;
    private Date data;
}
