/*
 * Holds a document's file name, description, raw bytes and number, set through the all-arguments
 * constructor and read by getters.
 */
package br.com.zalleto.sip.persistence.vo;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** A stored document: file name, description, bytes and number. */
@Getter
@AllArgsConstructor
public class DocumentoVo {

    private String nomeArquivo;
    private String descricao;
    private byte[] conteudo;
    private String numeroDocumento;
}
