package br.com.zalleto.sipweb.vo.ws.afastamento;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class CidWsVo {

    private String codigo;
    private String nome;
}
