/*
 * Holds the ceiling organ's CNPJ, name and ceiling value. Three chained constructors add the
 * ceiling law's number and date, and then the ceiling code. Fields a shorter constructor leaves
 * out stay null, and setters allow changes afterwards.
 */
package br.com.zalleto.sip.persistence.vo;

import java.io.Serializable;
import java.util.Date;
import lombok.Getter;
import lombok.Setter;

/** The organ whose head's pay is the ceiling (teto) of an entity's pay. */
@Getter
@Setter
public class OrgaoDoTetoVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cnpj;
    private String nome;
    private Double valorDoTeto;
    private String numeroDocumentoLeiTeto;
    private Date dataLeiTeto;
    private Integer codigoTeto;

    public OrgaoDoTetoVO(String cnpj, String nome, Double valorDoTeto) {
        this.cnpj = cnpj;
        this.nome = nome;
        this.valorDoTeto = valorDoTeto;
    }

    public OrgaoDoTetoVO(String cnpj, String nome, Double valorDoTeto, String numeroDocumentoLeiTeto, Date dataLeiTeto) {
        this(cnpj, nome, valorDoTeto);
        this.numeroDocumentoLeiTeto = numeroDocumentoLeiTeto;
        this.dataLeiTeto = dataLeiTeto;
    }

    /**
     * Calls the five-argument form first, which in turn calls the three-argument one, so all
     * earlier fields are set before codigoTeto.
     */
    public OrgaoDoTetoVO(String cnpj, String nome, Double valorDoTeto, String numeroDocumentoLeiTeto, Date dataLeiTeto, Integer codigoTeto) {
        this(cnpj, nome, valorDoTeto, numeroDocumentoLeiTeto, dataLeiTeto);
        this.codigoTeto = codigoTeto;
    }
}
