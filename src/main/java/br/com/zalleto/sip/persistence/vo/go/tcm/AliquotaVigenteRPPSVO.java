/*
 * Holds the contribution rates in force for a pension-scheme link: the law's date and number, and
 * the entity and employee rates.
 */
package br.com.zalleto.sip.persistence.vo.go.tcm;

import java.util.Date;
import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class AliquotaVigenteRPPSVO {

    private String vinculo;
    private Date dataLei;
    private String numeroLei;
    private Double aliquotaEntidade;
    private Double aliquotaServidor;
}
