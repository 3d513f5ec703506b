/*
 * Finds workers (Trabalhador) by composite key, by matrícula and contrato, or by an identification
 * type and text, and can make chosen associations usable after the bean returns. initialise does
 * that by reading each association's nome after an ordinary load. findWithFetchBy instead turns
 * the same constants, through pathOf, into LEFT JOIN FETCH clauses of one query. getBy and
 * doesExistBy share listBy, which picks the query by identification type.
 */
package br.com.zalleto.sip.business.impl;

import br.com.zalleto.sip.business.api.TrabalhadorService;
import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.enums.EntitiesOfTrabalhador;
import java.util.List;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

@Stateless
public class TrabalhadorServiceImpl implements TrabalhadorService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @Override
    public Trabalhador findBy(TrabalhadorPK pk) {
        // A null key returns null with no database call, since em.find itself would reject it.
        return pk == null ? null : em.find(Trabalhador.class, pk);
    }

    @Override
    public Trabalhador findBy(TrabalhadorPK pk, EntitiesOfTrabalhador... entities) {
        // When no worker exists, initialise passes the null through.
        return initialise(findBy(pk), entities);
    }

    @Override
    public Trabalhador findBy(String entidadeCodigo, Integer matricula, Short contrato, EntitiesOfTrabalhador... entities) {
        // If several rows share matrícula and contrato, only the first returned is kept, in no
        // fixed order.
        List<Trabalhador> list = em.createQuery("SELECT t FROM Trabalhador t WHERE t.trabalhadorPK.entidade = :entidade "
                + "AND t.matricula = :matricula AND t.contrato = :contrato", Trabalhador.class)
                .setParameter("entidade", entidadeCodigo)
                .setParameter("matricula", matricula)
                .setParameter("contrato", contrato)
                .getResultList();
        return list.isEmpty() ? null : initialise(list.get(0), entities);
    }

    @Override
    public Trabalhador findWithFetchBy(TrabalhadorPK pk, EntitiesOfTrabalhador... entities) {
        StringBuilder jpql = new StringBuilder("SELECT t FROM Trabalhador t ");
        // A null varargs array fetches nothing extra. Example: CARGO_ATUAL and UNIDADE build
        // "SELECT t FROM Trabalhador t LEFT JOIN FETCH t.cargoAtual LEFT JOIN FETCH t.unidade
        // WHERE t.trabalhadorPK = :pk".
        if (entities != null) {
            for (EntitiesOfTrabalhador e : entities) {
                String path = pathOf(e);
                if (path != null) {
                    // LEFT joins keep the worker even when an association is null, and the
                    // trailing space separates each clause from the next.
                    jpql.append("LEFT JOIN FETCH t.").append(path).append(' ');
                }
            }
        }
        jpql.append("WHERE t.trabalhadorPK = :pk");
        List<Trabalhador> list = em.createQuery(jpql.toString(), Trabalhador.class).setParameter("pk", pk).getResultList();
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public Trabalhador findJustMatriculaContratoBy(TrabalhadorPK pk) {
        // Only the two columns are read: each row is an Object[] with matrícula at index 0 and
        // contrato at 1, cast to Integer and Short.
        List<Object[]> list = em.createQuery("SELECT t.matricula, t.contrato FROM Trabalhador t WHERE t.trabalhadorPK = :pk", Object[].class)
                .setParameter("pk", pk).getResultList();
        if (list.isEmpty()) {
            return null;
        }
        // The result is a new instance that the EntityManager does not manage, holding just the
        // key, matrícula and contrato; its other fields keep their defaults.
        Trabalhador t = new Trabalhador();
        t.setTrabalhadorPK(pk);
        t.setMatricula((Integer) list.get(0)[0]);
        t.setContrato((Short) list.get(0)[1]);
        return t;
    }

    @Override
    public Trabalhador getBy(Integer tipoIdentificacao, String entidadeCodigo, String identificacao) throws BusinessException {
        List<Trabalhador> list = listBy(tipoIdentificacao, entidadeCodigo, identificacao);
        // Both zero matches and more than one fail, so callers get a single worker or a
        // BusinessException.
        if (list.isEmpty()) {
            throw new BusinessException("Trabalhador não encontrado.");
        }
        if (list.size() > 1) {
            throw new BusinessException("Mais de um trabalhador encontrado para a identificação informada.");
        }
        return list.get(0);
    }

    @Override
    public boolean doesExistBy(Integer tipoIdentificacao, String entidadeCodigo, String identificacao) throws BusinessException {
        // Duplicates count as existing without error, but missing or malformed identification
        // still throws from listBy.
        return !listBy(tipoIdentificacao, entidadeCodigo, identificacao).isEmpty();
    }

    private List<Trabalhador> listBy(Integer tipo, String entidadeCodigo, String identificacao) throws BusinessException {
        // Checked before the switch, which would otherwise throw NullPointerException when
        // unboxing a null tipo.
        if (tipo == null || identificacao == null) {
            throw new BusinessException("Identificação do trabalhador não informada.");
        }
        String base = "SELECT t FROM Trabalhador t WHERE t.trabalhadorPK.entidade = :entidade AND ";
        TypedQuery<Trabalhador> q;
        switch (tipo) {
            case TIPO_IDENTIFICACAO_REGISTRO:
                q = em.createQuery(base + "t.trabalhadorPK.registro = :id", Trabalhador.class).setParameter("id", identificacao);
                break;
            case TIPO_IDENTIFICACAO_CPF:
                // CPF and PIS are matched as bare digits: "111.222.333-44" is searched as
                // "11122233344".
                q = em.createQuery(base + "t.documentosPessoais.cpf = :id", Trabalhador.class)
                        .setParameter("id", identificacao.replaceAll("\\D", ""));
                break;
            case TIPO_IDENTIFICACAO_PIS:
                q = em.createQuery(base + "t.documentosPessoais.pis = :id", Trabalhador.class)
                        .setParameter("id", identificacao.replaceAll("\\D", ""));
                break;
            case TIPO_IDENTIFICACAO_MATRICULA_CONTRATO:
                // The text is split on "-": "1234-2" gives matrícula 1234 and contrato 2, "1234"
                // defaults contrato to 1, and any part after the second is ignored.
                String[] parts = identificacao.split("-");
                try {
                    q = em.createQuery(base + "t.matricula = :matricula AND t.contrato = :contrato", Trabalhador.class)
                            .setParameter("matricula", Integer.valueOf(parts[0].trim()))
                            .setParameter("contrato", Short.valueOf(parts.length > 1 ? parts[1].trim() : "1"));
                } catch (NumberFormatException e) {
                    // Non-numeric text, or a contrato beyond the Short range such as "1234-40000",
                    // becomes a BusinessException carrying the cause.
                    throw new BusinessException("Matrícula-contrato inválida: " + identificacao, e);
                }
                break;
            default:
                throw new BusinessException("Tipo de identificação do trabalhador desconhecido: " + tipo);
        }
        // The entity filter is common to every branch, so it is bound once here.
        return q.setParameter("entidade", entidadeCodigo).getResultList();
    }

    /** Path of the association named by the constant; null for one Trabalhador does not map. */
    private static String pathOf(EntitiesOfTrabalhador e) {
        // The returned strings are attribute names spliced into JPQL, so each must match a field
        // of Trabalhador exactly.
        switch (e) {
            case ENTIDADE: return "entidade";
            case CARGO_ATUAL: return "cargoAtual";
            case CARGO_INICIAL: return "cargoInicial";
            case DIVISAO: return "divisao";
            case SUBDIVISAO: return "subdivisao";
            case LOCAL_TRABALHO: return "localTrabalho";
            case UNIDADE: return "unidade";
            case VINCULO: return "vinculo";
            case SALARIO_ATUAL: return "salarioAtual";
            case SALARIO_INICIAL: return "salarioInicial";
            default: return null;
        }
    }

    /** Reading a field of a lazy association loads it. */
    private static void touch(Object value) {
        // nothing to do: the read in the argument did the work
    }

    private static Trabalhador initialise(Trabalhador t, EntitiesOfTrabalhador... entities) {
        // There is nothing to load for a missing worker or a null array.
        if (t == null || entities == null) {
            return t;
        }
        // The reads run inside the bean's call, while the persistence context is open, and null
        // associations are skipped. A constant added to EntitiesOfTrabalhador needs a case here
        // and in pathOf, or both ignore it.
        for (EntitiesOfTrabalhador e : entities) {
            switch (e) {
                case ENTIDADE: touch(t.getEntidade() == null ? null : t.getEntidade().getNome()); break;
                case CARGO_ATUAL: touch(t.getCargoAtual() == null ? null : t.getCargoAtual().getNome()); break;
                case CARGO_INICIAL: touch(t.getCargoInicial() == null ? null : t.getCargoInicial().getNome()); break;
                case DIVISAO: touch(t.getDivisao() == null ? null : t.getDivisao().getNome()); break;
                case SUBDIVISAO: touch(t.getSubdivisao() == null ? null : t.getSubdivisao().getNome()); break;
                case LOCAL_TRABALHO: touch(t.getLocalTrabalho() == null ? null : t.getLocalTrabalho().getNome()); break;
                case UNIDADE: touch(t.getUnidade() == null ? null : t.getUnidade().getNome()); break;
                case VINCULO: touch(t.getVinculo() == null ? null : t.getVinculo().getNome()); break;
                case SALARIO_ATUAL: touch(t.getSalarioAtual() == null ? null : t.getSalarioAtual().getNome()); break;
                case SALARIO_INICIAL: touch(t.getSalarioInicial() == null ? null : t.getSalarioInicial().getNome()); break;
                default: break;
            }
        }
        return t;
    }
}
