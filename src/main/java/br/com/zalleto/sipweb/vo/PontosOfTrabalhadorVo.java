/*
 * Groups one worker's punches under his name, so that a list of workers sorts by nome alone.
 */
package br.com.zalleto.sipweb.vo;

import java.util.List;
import lombok.Getter;

/** A worker's punches, by name; ordered by name. */
@Getter
public class PontosOfTrabalhadorVo implements Comparable<PontosOfTrabalhadorVo> {

    private final String nome;
    private final List<PontoOfTrabalhadorVo> batidas;

    public PontosOfTrabalhadorVo(String nome, List<PontoOfTrabalhadorVo> batidas) {
        this.nome = nome;
        this.batidas = batidas;
    }

    @Override
    public int compareTo(PontosOfTrabalhadorVo o) {
        // String.compareTo is case-sensitive and works on character codes, so "b" sorts after "Z";
        // the punch list plays no part.
        return nome.compareTo(o.nome);
    }
}
