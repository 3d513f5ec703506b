/*
 * Holds the municipality code, organ code and organ type that identify the sender in the export.
 */
package br.com.zalleto.sip.persistence.vo.go.tcm;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ArquivoIdentificacaoDoMunicipioVO {

    private String codigoMunicipio;
    private String codigoOrgao;
    private String tipoOrgao;
}
