/*
 * Stores and looks up work requests (requerimentos) and turns a request's template text into a PDF
 * for one worker. The save and delete methods write through the shared persistence context. They
 * use a generated id for new rows and re-read the row to report success. getRelatorioRequerimento
 * loads the worker with its related records, then calls prepareFinalText, which swaps each option
 * code in the template for that worker's data and stores the result on the request. Last, buildPDF
 * wraps that HTML with classpath CSS through getDocument and renders it to PDF bytes in memory.
 */
package br.com.zalleto.sipweb.impl;

import br.com.zalleto.sip.business.api.GenIdService;
import br.com.zalleto.sip.business.api.TrabalhadorService;
import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionRollbackEJB;
import br.com.zalleto.sip.business.util.exception.EntityNotFoundForRemove;
import br.com.zalleto.sip.business.util.exception.NullEntityException;
import br.com.zalleto.sip.commons.util.SIPDateUtil;
import br.com.zalleto.sip.persistence.entity.SipWebRequerimento;
import br.com.zalleto.sip.persistence.entity.SipWebRequerimentoOptions;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.enums.EntitiesOfTrabalhador;
import br.com.zalleto.sipweb.api.JasperReportSipwebService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.io.IOUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.xhtmlrenderer.layout.SharedContext;
import org.xhtmlrenderer.pdf.ITextRenderer;

@Stateless
public class RequerimentoService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;
    @EJB
    private GenIdService genIdService;
    @EJB
    private JasperReportSipwebService jasperReportService;
    @EJB
    private TrabalhadorService trabalhadorService;

    public List<SipWebRequerimento> findAll() {
        List<SipWebRequerimento> requerimentos = null;
        // Any query failure is printed and turned into an empty list, so callers get an empty list
        // rather than an exception.
        try {
            requerimentos = em.createQuery("SELECT r FROM SipWebRequerimento r", SipWebRequerimento.class).getResultList();
        } catch (Exception e) {
            e.printStackTrace();
            requerimentos = new ArrayList<>();
        } finally {
            return requerimentos;
        }
    }

    /**
     * Returns null when no request has this id; exists and delete both depend on that.
     */
    public SipWebRequerimento findBy(Integer id) {
        return em.find(SipWebRequerimento.class, id);
    }

    private boolean exists(Integer id) {
        return findBy(id) != null;
    }

    public boolean save(SipWebRequerimento requerimento) throws BusinessExceptionRollbackEJB {
        if (requerimento == null) {
            throw new NullEntityException();
        }
        boolean success;
        // Both a null id and an id of 0 count as new, so an entity built with a default int id of
        // 0 is inserted, not merged.
        if (requerimento.getId() == null || requerimento.getId() == 0) {
            // The next value of the GEN_SIPWEB_REQUERIMENTOS sequence becomes the key, so the id
            // is set before persist rather than by the database.
            int newId = genIdService.getNext("GEN_SIPWEB_REQUERIMENTOS").intValue();
            requerimento.setId(newId);
            em.persist(requerimento);
            // em.find looks in the current persistence context first, so the entity just persisted
            // is found and this is true inside the same transaction.
            success = exists(requerimento.getId());
        } else{
            // Merge copies the detached state onto a managed instance; success is reported without
            // re-reading the row.
            em.merge(requerimento);
            success = Boolean.TRUE;
        }
        return success;
    }

    public boolean delete(Integer id) throws BusinessExceptionRollbackEJB {
        if (id == null) {
            throw new EntityNotFoundForRemove();
        }
        em.remove(findBy(id));
        // Success means a later find by the same id returns nothing.
        return !exists(id);
    }

    public OutputStream getRelatorioRequerimento(SipWebRequerimento requerimento, TrabalhadorPK trabalhadorPK) throws Exception {
        // The listed relations are requested along with the worker because prepareFinalText reads
        // entity, positions, division, subdivision, workplace and unit.
        Trabalhador trabalhador = trabalhadorService.findBy(trabalhadorPK,
                EntitiesOfTrabalhador.ENTIDADE, EntitiesOfTrabalhador.CARGO_INICIAL, EntitiesOfTrabalhador.CARGO_ATUAL, EntitiesOfTrabalhador.DIVISAO,
                EntitiesOfTrabalhador.SUBDIVISAO, EntitiesOfTrabalhador.LOCAL_TRABALHO, EntitiesOfTrabalhador.UNIDADE);
        // This also overwrites textoFinal on the caller's request object, which is what the PDF is
        // built from.
        prepareFinalText(requerimento, trabalhador);
        return buildPDF(requerimento.getTextoFinal());
    }

    private void prepareFinalText(SipWebRequerimento requerimento, Trabalhador trabalhador) {
        String textoFinal = requerimento.getTextoPadrao();
        // Codes are handled in the order of SipWebRequerimentoOptions.getList(). String.replace
        // swaps every occurrence of a code. If a value filled in earlier itself contains a later
        // option's code, that code is replaced too.
        for (SipWebRequerimentoOptions option : SipWebRequerimentoOptions.getList()) {
            if (textoFinal.contains(option.getCode())) {
                switch (option) {
                    case NOME_TRABALHADOR:
                        textoFinal = textoFinal.replace(option.getCode(), trabalhador.getNome());
                        break;
                    case CPF:
                        textoFinal = textoFinal.replace(option.getCode(), trabalhador.getDocumentosPessoais().getFormattedCPF());
                        break;
                    case RG:
                        textoFinal = textoFinal.replace(option.getCode(), trabalhador.getDocumentosPessoais().getRg().getNumero());
                        break;
                    case ENDERECO:
                        textoFinal = textoFinal.replace(option.getCode(), trabalhador.getDadosPessoais().getEndereco().toString());
                        break;
                    case ADMISSAO:
                        textoFinal = textoFinal.replace(option.getCode(), SIPDateUtil.toString(trabalhador.getDataAdmissao()));
                        break;
                    case CARGO_INICIAL:
                        textoFinal = textoFinal.replace(option.getCode(), trabalhador.getCargoInicial().getNome());
                        break;
                    case CARGO_ATUAL:
                        // Optional relations fall back to the literal "NÃO INFORMADO" when absent.
                        // Name, CPF, RG, address, initial position and entity are read with no
                        // null check.
                        textoFinal = textoFinal.replace(option.getCode(), trabalhador.getCargoAtual() != null ? trabalhador.getCargoAtual().getNome() : "NÃO INFORMADO");
                        break;
                    case DIVISAO:
                        textoFinal = textoFinal.replace(option.getCode(), trabalhador.getDivisao() != null ? trabalhador.getDivisao().getNome() : "NÃO INFORMADO");
                        break;
                    case SUBDIVISAO:
                        textoFinal = textoFinal.replace(option.getCode(), trabalhador.getSubdivisao() != null ? trabalhador.getSubdivisao().getNome() : "NÃO INFORMADO");
                        break;
                    case LOCAL_TRABALHO:
                        textoFinal = textoFinal.replace(option.getCode(), trabalhador.getLocalTrabalho() != null ? trabalhador.getLocalTrabalho().getNome() : "NÃO INFORMADO");
                        break;
                    case UNIDADE_ORCAMENTARIA:
                        textoFinal = textoFinal.replace(option.getCode(), trabalhador.getUnidade() != null ? trabalhador.getUnidade().getNome() : "NÃO INFORMADO");
                        break;
                    case NOME_ENTIDADE:
                        textoFinal = textoFinal.replace(option.getCode(), trabalhador.getEntidade().getNome());
                        break;
                    case CIDADE_UF:
                        // With an entity address, the result is the city, followed by "-" and the
                        // state name when a state is set. For example, city "X" with state "Y"
                        // gives "X-Y", and city "X" with no state gives just "X". Without an
                        // address the result is "NÃO INFORMADO".
                        textoFinal = textoFinal.replace(option.getCode(), trabalhador.getEntidade().getEndereco() != null ? trabalhador.getEntidade().getEndereco().getCidade()
                                + (trabalhador.getEntidade().getEndereco().getUf() != null
                                ? "-" + trabalhador.getEntidade().getEndereco().getUf().getName() : "") : "NÃO INFORMADO");
                        break;
                    case DATA:
                        // Both date options use the current server time when the text is prepared,
                        // not a date stored on the request.
                        textoFinal = textoFinal.replace(option.getCode(), SIPDateUtil.toString(new Date()));
                        break;
                    case DATA_EXTENSO:
                        // The quoted words stay literal, so the result has the form day "de" full
                        // month name "de" four-digit year. The month name depends on the locale
                        // that SIPDateUtil uses.
                        textoFinal = textoFinal.replace(option.getCode(), SIPDateUtil.toString("dd' de 'MMMM' de 'yyyy", new Date()));
                        break;
                }
            }
        }
        requerimento.setTextoFinal(textoFinal);
    }

    private OutputStream buildPDF(String html) throws BusinessException {
        // Calling close on a ByteArrayOutputStream has no effect, so the returned stream still
        // holds the rendered PDF bytes.
        try(OutputStream out = new ByteArrayOutputStream()) {
            ITextRenderer renderer = new ITextRenderer();
            SharedContext sharedContext = renderer.getSharedContext();
            // Print mode with interactivity turned off makes the renderer lay out pages for a
            // printed document.
            sharedContext.setPrint(true);
            sharedContext.setInteractive(false);
            Document docHtml = getDocument(html);
            renderer.setDocumentFromString(docHtml.html());
            renderer.layout();
            renderer.createPDF(out);
            return out;
        }catch (Exception e){
            // Every rendering failure, including a null document from getDocument, is reported
            // with this single message, and the cause is dropped.
            throw new BusinessException("Erro ao gerar o requerimento!");
        }
    }

    private Document getDocument(String html) {
        try {
            // An empty shell gives a document with head and body, into which the caller's HTML
            // fragment is placed.
            Document document = Document.createShell("");
            // The editor stylesheet is loaded on each call. If loading fails it returns null, and
            // the PDF is then rendered without these styles.
            Document css = loadDocumentFromResources("css/","editorText.css");
            if (document != null) {
                document.body().append(html);
                if (css != null) {
                    // The stylesheet file was parsed as HTML, so text() gives back its CSS
                    // content, which goes into a style element in the head.
                    document.head().appendElement("style").append(css.text());
                }
                // XML syntax makes jsoup serialize well-formed XHTML, with closed empty tags,
                // which the renderer's string parser needs.
                document.outputSettings().syntax(Document.OutputSettings.Syntax.xml);
            }
            return document;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Copies the classpath resource to a local file and parses that file.
    private Document loadDocumentFromResources(String path, String fileName) {
        try{
            ClassLoader classLoader = getClass().getClassLoader();
            InputStream input = classLoader.getResourceAsStream(path.concat(fileName));
            // Only the bare file name is used for the copy, so it is written relative to the
            // process working directory and overwritten on each call.
            File file = new File(fileName);
            try(OutputStream outputStream = new FileOutputStream(file.getName())){
                IOUtils.copy(input, outputStream);
            }
            return Jsoup.parse(file, "UTF-8");
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }
}
