/*
 * Builds the TCE-MG warning messages for one entity and reference month. It runs two read-only
 * queries over the same open references and their bases that have any earnings or deductions. The
 * first finds job positions (cargos) not flagged for sending. The second finds retirees in flagged
 * positions who have no concession date. findAll returns the position warnings first, then the
 * retiree warnings. The class runs with transactions not supported, so the queries execute outside
 * any container transaction.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg;

import br.com.zalleto.sip.persistence.vo.TceMgParameters;
import br.com.zalleto.sipweb.api.tribunal.mg.AvisosTceMgService;

import java.util.LinkedList;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Tuple;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class AvisosTceMgServiceImpl implements AvisosTceMgService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @Override
    public List<String> findAll(TceMgParameters parameters) {
        // The helper returns its own mutable LinkedList, so the retiree warnings can be appended
        // to it in place without copying.
        final List<String> avisos = getAvisosDeCargosDesmarcadosParaEnvio(parameters);
        avisos.addAll(getAvisosDeAposentadosSemDataDeConcessao(parameters));
        return avisos;
    }

    private List<String> getAvisosDeCargosDesmarcadosParaEnvio(TceMgParameters parameters) {
        // Because the joins are left joins, a position with no TCE-MG row gives a null
        // tce.enviarTce and is still reported, the same as an explicit false. Distinct collapses a
        // position that appears in many bases into a single warning.
        final String jpql = "select distinct b.cargoCodigo as codigo, c.nome as nome from Referencia r "
                + "left join r.basesList b "
                + "left join b.cargo c "
                + "left join c.tceMg tce "
                + "where r.entidadeCodigo = :entidade and r.ano = :ano and r.mesCodigo = :mes "
                + "and r.situacao = 0 and r.tipoReferencia <> 2 "
                + "and (b.totalProventos > 0 or b.totalDescontos > 0) "
                + "and (tce.enviarTce = false or tce.enviarTce is null)";
        // The entity and month objects inside parameters must be non-null, since their codes are
        // read directly.
        final List<Tuple> resultList = em.createQuery(jpql, Tuple.class)
                .setParameter("entidade", parameters.getEntidade().getCodigo())
                .setParameter("ano", parameters.getAno())
                .setParameter("mes", parameters.getMes().getCodigo())
                .getResultList();

        final List<String> avisos = new LinkedList<>();
        final String template = "O cargo %s - %s está marcado para o NÃO envio, porém existem trabalhadores nestes cargos.";
        for (Tuple result : resultList) {
            // A null code or name is formatted as the text "null" by %s, not skipped.
            avisos.add(String.format(template, result.get("codigo", String.class), result.get("nome", String.class)));
        }
        return avisos;
    }

    private List<String> getAvisosDeAposentadosSemDataDeConcessao(TceMgParameters parameters) {
        // Unlike the first query, this one requires enviarTce = true, so positions without TCE-MG
        // settings are left out. The concat yields "matricula-contrato nome", for example
        // matricula 123, contrato 1, nome Ana gives "123-1 Ana". A non-null causaCodigo is what
        // marks the worker as retired here.
        final String jpql = "select distinct concat(t.matricula, '-', t.contrato, ' ', t.nome) as nome from Referencia r "
                + "left join r.basesList b "
                + "left join b.cargo c "
                + "left join c.tceMg tce "
                + "left join b.trabalhador t "
                + "left join t.aposentadoInativo a "
                + "where r.entidadeCodigo = :entidade and r.ano = :ano and r.mesCodigo = :mes "
                + "and r.situacao = 0 and r.tipoReferencia <> 2 "
                + "and (b.totalProventos > 0 or b.totalDescontos > 0) "
                + "and tce.enviarTce = true "
                + "and a.causaCodigo is not null "
                + "and t.dataConcessaoAposentadoria is null ";
        final List<Tuple> resultList = em.createQuery(jpql, Tuple.class)
                .setParameter("entidade", parameters.getEntidade().getCodigo())
                .setParameter("ano", parameters.getAno())
                .setParameter("mes", parameters.getMes().getCodigo())
                .getResultList();

        final List<String> avisos = new LinkedList<>();
        final String template = "O aposentado %s não possui uma data de concessão configurada.";
        for (Tuple result : resultList) {
            // Distinct ensures that a retiree with several bases in the month produces only one
            // warning.
            avisos.add(String.format(template, result.get("nome", String.class)));
        }
        return avisos;
    }
}
