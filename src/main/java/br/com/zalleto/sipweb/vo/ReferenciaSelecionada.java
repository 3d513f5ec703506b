/*
 * Bundles the year, the month and the reference types that one payroll posting targets, all fixed
 * at construction.
 */
package br.com.zalleto.sipweb.vo;

import br.com.zalleto.sip.persistence.entity.MesNomeEnum;
import br.com.zalleto.sip.persistence.entity.ReferenciaTipo;
import lombok.AllArgsConstructor;
import lombok.Getter;

/** A payroll month chosen for a posting and the kinds of reference it goes to. */
@Getter
@AllArgsConstructor
public class ReferenciaSelecionada {

    private String ano;
    private MesNomeEnum mes;
    private ReferenciaTipo[] tipos;
}
