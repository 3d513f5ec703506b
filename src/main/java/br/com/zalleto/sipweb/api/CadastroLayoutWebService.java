/*
 * Declares the local EJB contract for stored LayoutRelatorio entities keyed by a TipoLayout
 * constant, along with the TipoLayout enum. Each constant carries an id string, a display label
 * and a .jrxml file name. JasperReportSipwebService accepts a TipoLayout in place of a report
 * name, so the enum links stored layouts to report building.
 */
package br.com.zalleto.sipweb.api;

import br.com.zalleto.sip.persistence.entity.LayoutRelatorio;

import java.util.List;

import javax.ejb.Local;

@Local
public interface CadastroLayoutWebService {

    void applyPatchs();

    /**
     * Returns one LayoutRelatorio for the type, while getLayouts returns a list for the same key,
     * so a type may map to several layouts.
     */
    LayoutRelatorio getLayout(CadastroLayoutWebService.TipoLayout tipoLayout);

    List<LayoutRelatorio> getLayouts(CadastroLayoutWebService.TipoLayout tipoLayout);

    void save(LayoutRelatorio layout);

    void remove(TipoLayout tipoLayout);

    public static enum TipoLayout {
        HOLERITE("sipweb.holerite", "Holerite Online", "Holerite.jrxml"),
        MARGEM_CONSIGNAVEL("sipweb.margemconsignavel", "Margem Consignavel", "MargemConsignavel.jrxml"),
        AGENDAMENTO_PERICIA("sipweb.agendamentopericia", "Agendamento Perícia", "ComprovanteAgendamento.jrxml"),
        GUIA_PERICIA_MEDICA("sipweb.guiapericiamedica", "Guia Perícia Médica", "GuiaPericiaMedica.jrxml"),
        MARGEM_CONSIGNAVEL_ANALITICO("sipweb.margemconsignavelanalitico", "Margem Consignavel Analitico", "MargemConsignavelAnalitico.jrxml"),
        MARGEM_CONSIGNAVEL_ANALITICO_MOVIMENTOS("sipweb.margemconsignavelanaliticomovimentos", "Margem Consignavel Analitico Movimentos", "MargemConsignavelAnaliticoMovimentos.jrxml"),
        /**
         * Unlike every other constant, CARTAO_PONTO has an empty label and file name, and its id
         * lacks the sipweb. prefix, so code reading getFileName must handle an empty value.
         */
        CARTAO_PONTO("cartaoPonto.relatoriocalculo", "", ""),
        RESULTADO_PERICIA_MEDICA("sipweb.resultadopericiamedica", "Resultado Perícia Médica", "ResultadoPericiaMedica.jrxml"),
        FALTA_ABONADA("sipweb.faltaAbonada", "Falta Abonada", "FaltaAbonada.jrxml");
        /**
         * The three fields are final and set only in the constructor, so each constant's values
         * never change.
         */
        private final String id;
        private final String label;
        private final String fileName;

        private TipoLayout(String id, String label, String fileName) {
            this.id = id;
            this.label = label;
            this.fileName = fileName;
        }

        public String getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public String getFileName() {
            return fileName;
        }
    }

}
