/*
 * Provides the shared steps behind a worker's request: a new protocol string, an MD5 hash of
 * request data, the lookup of the worker's responsible, and an HTML approval email to that
 * responsible. SolicitacaoCursoExtraServiceImpl calls these in order: gerarProtocolo, then
 * getResponsavel, then gerarHash, then enviarEmailParaReponsavel, which builds the message with
 * makeBodyHtml. The bean keeps no per-call state; it only holds its injected EntityManager and
 * services.
 */
package br.com.zalleto.sipweb.impl;

import br.com.zalleto.sip.business.api.CadastroTrabalhadorService;
import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.commons.protocoloautenticacao.SipProtocoloAutenticacao;
import br.com.zalleto.sip.commons.protocoloautenticacao.SipProtocoloAutenticacaoFactory;
import br.com.zalleto.sip.integracao.apiEmailSms.EnviosService;
import br.com.zalleto.sip.persistence.entity.Entidade;
import br.com.zalleto.sip.persistence.entity.EntidadeTipo;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.UF;
import br.com.zalleto.sipweb.business.api.SipwebService;
import br.com.zalleto.sipweb.exception.SolicitacaoSipwebException;
import br.com.zalleto.util.criptografy.LoginCriptografyFactory;

import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.validator.routines.EmailValidator;

@Stateless
@LocalBean
public class SolicitacaoBase {

    /**
     * Used to reload the worker in getResponsavel and to load the worker's Entidade before
     * sending.
     */
    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;
    @EJB
    protected SipwebService sessionService;
    @EJB
    protected CadastroTrabalhadorService cadastroService;
    /**
     * Does the actual sending; the Entidade's sipweb configuration and identificador are handed to
     * it as the sender data.
     */
    @EJB
    private EnviosService enviosService;

    /**
     * A new protocol object comes from the factory on every call, and only its string form is
     * returned to be stored on the request.
     */
    public String gerarProtocolo() {
        SipProtocoloAutenticacao protocolo = SipProtocoloAutenticacaoFactory.getNewProtocoloAutenticacao();
        return protocolo.toString();
    }

    /**
     * Delegates to the MD5 login cryptography from LoginCriptografyFactory; callers mix a random
     * value into info so that the result can serve as a link token.
     */
    public String gerarHash(String info) {
        return LoginCriptografyFactory.getNewLoginCriptografyMD5().getCriptoText(info);
    }

    /**
     * The worker is reloaded by primary key, so a detached instance with only its PK set is
     * enough; the worker must exist. For a state-level entity (ENTIDADE_ESTADUAL) whose address UF
     * is SP, the responsible comes from the worker's unidade; for every other entity it comes from
     * the subdivisao. Returns null when the chosen unidade or subdivisao is missing or has no
     * responsible.
     */
    public Trabalhador getResponsavel(Trabalhador encarregado) {
        encarregado = em.find(Trabalhador.class, encarregado.getTrabalhadorPK());
        Entidade entidade = encarregado.getEntidade();
        if (entidade.getTipo() == EntidadeTipo.ENTIDADE_ESTADUAL && entidade.getEndereco().getUf() == UF.SP) {
            return encarregado.getUnidade() == null ? null : encarregado.getUnidade().getResponsavel();
        }
        return encarregado.getSubdivisao() == null ? null : encarregado.getSubdivisao().getResponsavel();
    }

    /**
     * Checks run in order: a non-null responsible, a non-blank email, a valid email format, then
     * an Entidade with a sipweb sender configuration. Any failure, including the sender's own, is
     * caught and rethrown as SolicitacaoSipwebException carrying the original message, so callers
     * see one exception type.
     */
    public void enviarEmailParaReponsavel(Trabalhador responsavel, String assunto, String url, String body) throws BusinessException {
        try {
            if (responsavel == null) {
                throw new SolicitacaoSipwebException("O sistema não está devidamente configurado, o responsável não foi encontrado. Por favor entre em contato com o RH.");
            }
            String destinatario = responsavel.getDadosPessoais().getEmail();
            if (StringUtils.isBlank(destinatario)) {
                throw new SolicitacaoSipwebException("O sistema não está devidamente configurado, o responsável não possui um e-mail cadastrado. Por favor entre em contato com o RH.");
            }
            if (!EmailValidator.getInstance().isValid(destinatario)) {
                throw new SolicitacaoSipwebException("Endereço de e-mail inválido");
            }
            // The entity is looked up from the entidade part of the responsible's PK, so the
            // sender configuration belongs to the responsible's entity.
            Entidade entidade = em.find(Entidade.class, responsavel.getTrabalhadorPK().getEntidade());
            if (entidade == null || entidade.getSipweb() == null) {
                throw new BusinessException("O sistema não está devidamente configurado, não existe um e-mail de envio configurado. Por favor entre em contato com o RH.");
            }
            String html = makeBodyHtml(url, body, entidade.getNome());
            enviosService.enviarEmail(destinatario, responsavel.getNome(), null, assunto, html, entidade.getSipweb(), entidade.getIdentificador());
        } catch (Exception e) {
            throw new SolicitacaoSipwebException(e.getMessage());
        }
    }

    /**
     * url must end in a query parameter waiting for its value, because "sim" or "nao" is appended
     * to make the approve and reject links. body is inserted right after an opened bold tag inside
     * an opened paragraph. For that reason it must start with the worker's name and close both
     * tags itself, as getBodyEmail in the curso extra service does.
     */
    private String makeBodyHtml(String url, String body, String nomeEntidade) {
        StringBuilder html = new StringBuilder();
        html.append("<html><body style=\"font-family: 'Lucida Grande', Helvetica, Arial,Sans-Serif; margin: 15px;\"><div style=\"text-align: center; vertical-align:middle;display:table-cell;\">"
                + "<p style=\"font-size: 20px;\"><b>" + nomeEntidade + "</b></p>"
                + "<p style=\"font-size:20px;\">O trabalhador <b>");

        html.append(body);

        html.append("<div><a href=\"");
        html.append(url);
        html.append("sim");
        html.append("\" style=\"-moz-box-shadow: inset 0 1px 0 0 #caefab; -webkit-box-shadow: inset 0 1px 0 0 #caefab; box-shadow: inset 0 1px 0 0 #caefab; background: -moz-linear-gradient(center top, #77d42a 5%, #5cb811 100%); filter: progid:DXImageTransform.Microsoft.gradient(startColorstr='#77d42a', endColorstr='#5cb811'); background-color: #77d42a; -webkit-border-top-left-radius: 0; -moz-border-radius-topleft: 0; border-top-left-radius: 0; -webkit-border-top-right-radius: 0; -moz-border-radius-topright: 0; border-top-right-radius: 0; -webkit-border-bottom-right-radius: 0; -moz-border-radius-bottomright: 0; border-bottom-right-radius: 0; -webkit-border-bottom-left-radius: 0; -moz-border-radius-bottomleft: 0; border-bottom-left-radius: 0; text-indent: 0; border: 1px solid #268a16; display: inline-block; color: #306108; font-family: Arial; font-size: 15px; font-weight: bold; font-style: normal; height: 31px; line-height: 31px; width: 81px; text-decoration: none; text-align: center; text-shadow: 1px 1px 0 #aade7c;\">Aprovar</a> "
                + "<a href=\"");
        html.append(url);
        html.append("nao");
        html.append("\" style=\"-moz-box-shadow: inset 0 1px 0 0 #f5978e; -webkit-box-shadow: inset 0 1px 0 0 #f5978e; box-shadow: inset 0 1px 0 0 #f5978e; background: -moz-linear-gradient(center top, #f24537 5%, #c62d1f 100%); filter: progid:DXImageTransform.Microsoft.gradient(startColorstr='#f24537', endColorstr='#c62d1f'); background-color: #f24537; -webkit-border-top-left-radius: 0; -moz-border-radius-topleft: 0; border-top-left-radius: 0; -webkit-border-top-right-radius: 0; -moz-border-radius-topright: 0; border-top-right-radius: 0; -webkit-border-bottom-right-radius: 0; -moz-border-radius-bottomright: 0; border-bottom-right-radius: 0; -webkit-border-bottom-left-radius: 0; -moz-border-radius-bottomleft: 0; border-bottom-left-radius: 0; text-indent: 0; border: 1px solid #d02718; display: inline-block; color: #fff; font-family: Arial; font-size: 15px; font-weight: lighter; font-style: normal; height: 31px; line-height: 31px; width: 81px; text-decoration: none; text-align: center; text-shadow: 1px 1px 0 #810e05;\">Rejeitar</a></div></div></body></html>");
        return html.toString();
    }

}
