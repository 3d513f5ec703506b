/*
 * Maps one per-diem, tied to the worker through EMPRESA and REGISTRO, and declares the JPQL that
 * lists them for the web service.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A per-diem granted to a worker for a trip (table DIARIA). */
@Entity
@Table(name = "DIARIA")
@Getter
@Setter
public class Diaria implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Per-diems of a worker (:trabalhadorPK) whose trip starts within :dataInicial..:dataFinal. */
    public static final String QUERY_FIND_BY_TRABALHADOR_AND_PERIOD_WS = "SELECT NEW br.com.zalleto.sipweb.vo.ws.DiariaWsVo("
            + "d.dataInicio, d.dataFim, d.destino, d.quantidade, d.valor) FROM Diaria d "
            + "WHERE d.trabalhador.trabalhadorPK = :trabalhadorPK "
            + "AND d.dataInicio BETWEEN :dataInicial AND :dataFinal ORDER BY d.dataInicio";

    @Id
    @Column(name = "ID")
    private Integer id;

    @Temporal(TemporalType.DATE)
    @Column(name = "DATA_INICIO")
    private Date dataInicio;

    @Temporal(TemporalType.DATE)
    @Column(name = "DATA_FIM")
    private Date dataFim;

    @Column(name = "DESTINO", length = 100)
    private String destino;

    @Column(name = "QUANTIDADE")
    private Double quantidade;

    @Column(name = "VALOR")
    private Double valor;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA"),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO")})
    private Trabalhador trabalhador;
}
