/*
 * Returns a worker's daily records (Diaria) for a date range as DiariaWsVo objects, after
 * confirming through TrabalhadorService that the worker exists. The selection and projection come
 * from the JPQL held in Diaria.QUERY_FIND_BY_TRABALHADOR_AND_PERIOD_WS, bound to the worker key
 * and both dates.
 */
package br.com.zalleto.sipweb.impl;

import br.com.zalleto.sip.business.api.TrabalhadorService;
import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.Diaria;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sipweb.api.DiariaService;
import br.com.zalleto.sipweb.vo.ws.DiariaWsVo;

import java.util.Date;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;

@Stateless
public class DiariaServiceImpl implements DiariaService{

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @EJB
    private TrabalhadorService trabalhadorService;

    
    @Override
    public List<DiariaWsVo> findByTrabalhadorAndPeriod(TrabalhadorPK trabalhadorPK, Date dataInicial, Date dataFinal) throws BusinessException {
        Trabalhador trabalhador = trabalhadorService.findBy(trabalhadorPK);
        if (trabalhador == null) {
            throw new BusinessException("Não foi encontrado um trabalhador para os valores informados.", new Throwable("Entidade não encontrada"));
        }

        try {
            return em.createQuery(Diaria.QUERY_FIND_BY_TRABALHADOR_AND_PERIOD_WS, DiariaWsVo.class)
                    .setParameter("trabalhadorPK", trabalhador.getTrabalhadorPK())
                    .setParameter("dataInicial", dataInicial)
                    .setParameter("dataFinal", dataFinal)
                    .getResultList();
        } catch (NoResultException e) {
            return null;
        }
    }
    
}
