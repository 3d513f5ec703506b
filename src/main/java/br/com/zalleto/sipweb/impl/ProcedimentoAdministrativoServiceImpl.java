/*
 * Handles the persistence side of administrative procedures as a stateless EJB: natures, movement
 * types, people involved, movements, and the opinion and movement documents that link to shared
 * PDF files. Save methods take a new id from the id-generator service when the key is 0, then
 * persist; otherwise they merge. The document-saving helpers compare the submitted list with the
 * stored rows: they add new links, merge existing ones and remove stored links that are no longer
 * listed. A linked PDF is removed only when validarExclusao finds no other reference to it.
 * Deletion runs children first: opinion documents, then movements, then the procedure, with a
 * flush between each step.
 */
package br.com.zalleto.sipweb.impl;

import br.com.zalleto.sip.business.api.CadastroDocumentoDigitalService;
import br.com.zalleto.sip.business.api.GenIdService;
import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.DocumentoDigitalPDF;
import br.com.zalleto.sip.persistence.entity.DocumentoMovimentoProcedimentoAdministrativo;
import br.com.zalleto.sip.persistence.entity.DocumentoMovimentoProcedimentoAdministrativoPK;
import br.com.zalleto.sip.persistence.entity.DocumentoParecerProcedimentoAdiministrativo;
import br.com.zalleto.sip.persistence.entity.DocumentoParecerProcedimentoAdiministrativoPK;
import br.com.zalleto.sip.persistence.entity.DocumentoProcedimentoAdministrativo;
import br.com.zalleto.sip.persistence.entity.EnvolvidoProcedimentoAdministrativo;
import br.com.zalleto.sip.persistence.entity.MovimentoProcedimentoAdministrativo;
import br.com.zalleto.sip.persistence.entity.NaturezaProcedimentoAdministrativo;
import br.com.zalleto.sip.persistence.entity.ProcedimentoAdministrativo;
import br.com.zalleto.sip.persistence.entity.TipoMovimentoProcedimentoAdministrativo;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sipweb.api.ProcedimentoAdministrativoService;

import java.util.Date;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

@Stateless
public class ProcedimentoAdministrativoServiceImpl implements ProcedimentoAdministrativoService {

    /**
     * Container-managed persistence context; every query, persist and remove in this bean goes
     * through it within the caller's transaction.
     */
    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    /**
     * Upper bound on rows returned by getEnvolvidos; with ORDER BY tr.nome, only the first 10
     * names alphabetically come back.
     */
    private static final int MAX_RESULT = 10;

    @EJB
    private GenIdService genIdService;

    @EJB
    private CadastroDocumentoDigitalService documentoDigitalService;

    @Override
    public void excluirProcedimentoAdministrativo(ProcedimentoAdministrativo procedimento) throws BusinessException {
        // Reloads by id so the instance is managed and its document and movement collections can
        // be read and removed; a detached argument could not be passed to em.remove.
        procedimento = em.find(ProcedimentoAdministrativo.class, procedimento.getId());
        //excluir documentos de parecer e seus arquivos pdf
        for (DocumentoParecerProcedimentoAdiministrativo documentoParecer : procedimento.getDocumentosParecer()) {
            // validarExclusao counts every link to the PDF, including this one; only when that
            // total is at most one is the PDF file itself removed along with the link.
            if (this.validarExclusao(documentoParecer.getDocumentoDigitalPdf().getId())) {
                em.remove(documentoParecer);
                documentoDigitalService.removerDocumentoPdf(documentoParecer.getDocumentoDigitalPdf());
            } else {
                //se houver outro documento usndo este mesmo arquivo pdf não vamos excluir o arquivo Pdf.
                em.remove(documentoParecer);
            }
        }
        //remover movimentos
        em.flush();
        for (MovimentoProcedimentoAdministrativo movimento : procedimento.getMovimentos()) {
            // removerMovimento re-finds each movement by id and handles its own documents and
            // PDFs, so nothing else is cleaned up per movement here.
            this.removerMovimento(movimento); //já exclui os PDFs
        }
        em.flush();
        // The procedure row is removed last, after both child phases have been flushed.
        em.remove(procedimento);
    }

    @Override
    public void salvarNatureza(NaturezaProcedimentoAdministrativo natureza) {
        // A codigo of 0 marks a new record: it gets the next value from the GEN_NATUREZA_PROC_ADM
        // generator and is persisted; any other value is merged as an update.
        if (natureza.getCodigo() == 0) {
            natureza.setCodigo(genIdService.getNext("GEN_NATUREZA_PROC_ADM").intValue());
            em.persist(natureza);
        } else {
            em.merge(natureza);
        }
    }

    @Override
    public void excluirNatureza(NaturezaProcedimentoAdministrativo natureza) {
        // merge returns a managed copy of a possibly detached argument, and em.remove only accepts
        // managed instances.
        em.remove(em.merge(natureza));
    }

    @Override
    public List<NaturezaProcedimentoAdministrativo> getNaturezas(String entidadeId, String nome) {
        TypedQuery<NaturezaProcedimentoAdministrativo> query = em.createQuery(
                "SELECT n FROM NaturezaProcedimentoAdministrativo n "
                + "WHERE n.entidadeId = :entidadeId "
                + "AND n.nome LIKE :nome "
                + "ORDER BY n.nome", NaturezaProcedimentoAdministrativo.class);
        query.setParameter("entidadeId", entidadeId);
        // Wraps the term for a contains match: "obra" becomes "%obra%"; an empty term gives "%%",
        // which matches every non-null name of the given entidade.
        nome = "%" + nome + "%";
        query.setParameter("nome", nome);
        return query.getResultList();
    }

    @Override
    public List<TipoMovimentoProcedimentoAdministrativo> getTiposMovimentos(String nome) {
        TypedQuery<TipoMovimentoProcedimentoAdministrativo> query = em.createQuery(
                "SELECT t FROM TipoMovimentoProcedimentoAdministrativo t "
                + "WHERE t.nome LIKE :nome", TipoMovimentoProcedimentoAdministrativo.class);
        // Same contains-match wrapping as getNaturezas, but with no entidade filter and no
        // ordering.
        nome = "%" + nome + "%";
        query.setParameter("nome", nome);
        return query.getResultList();
    }

    @Override
    public List<TipoMovimentoProcedimentoAdministrativo> getTiposMovimentos() {
        TypedQuery<TipoMovimentoProcedimentoAdministrativo> query = em.createQuery(
                "SELECT t FROM TipoMovimentoProcedimentoAdministrativo t ", TipoMovimentoProcedimentoAdministrativo.class);
        return query.getResultList();
    }

    @Override
    public void salvarTipoMovimentacao(TipoMovimentoProcedimentoAdministrativo tipoMovimentacao) {
        // Unlike salvarNatureza, codigo here can be null, and both null and 0 are treated as a new
        // record.
        if (tipoMovimentacao.getCodigo() == null || tipoMovimentacao.getCodigo() == 0) {
            tipoMovimentacao.setCodigo(genIdService.getNext("GEN_TIPO_MOV_PROC_ADM").intValue());
            em.persist(tipoMovimentacao);
        } else {
            em.merge(tipoMovimentacao);
        }
    }

    @Override
    public void excluirTipoMovimentacao(TipoMovimentoProcedimentoAdministrativo tipoMovimento) {
        // Merges first to obtain a managed instance, because em.remove does not accept detached
        // entities.
        em.remove(em.merge(tipoMovimento));
    }

    @Override
    public List<NaturezaProcedimentoAdministrativo> getNaturezas(String entidadeId) {
        TypedQuery<NaturezaProcedimentoAdministrativo> query = em.createQuery(
                "SELECT n FROM NaturezaProcedimentoAdministrativo n "
                + "WHERE n.entidadeId = :entidadeId", NaturezaProcedimentoAdministrativo.class);
        query.setParameter("entidadeId", entidadeId);
        return query.getResultList();
    }

    @Override
    public List<EnvolvidoProcedimentoAdministrativo> getEnvolvidos(int idProcAdm) {
        // Joins to trabalhador and entidade so the results can be ordered by worker name; only
        // rows for the given procedure id are returned, capped at MAX_RESULT.
        TypedQuery<EnvolvidoProcedimentoAdministrativo> query = em.createQuery("SELECT en FROM EnvolvidoProcedimentoAdministrativo en "
                + "JOIN en.trabalhador tr JOIN tr.entidade et "
                + "WHERE en.id.idProcAdm = :idProcAdm "
                + "ORDER BY tr.nome", EnvolvidoProcedimentoAdministrativo.class);
        query.setMaxResults(MAX_RESULT);
        query.setParameter("idProcAdm", idProcAdm);
        return query.getResultList();
    }

    @Override
    public ProcedimentoAdministrativo salvarProcedimentoAdministrativo(ProcedimentoAdministrativo p) throws BusinessException {
        // novoId stays 0 unless an id was generated in this call; the catch block uses it to tell
        // whether the id on p must be reset.
        int novoId = 0;
        try {
            if (p.getId() == 0) {
                novoId = genIdService.getNext("GEN_PROC_ADM").intValue();
                p.setId(novoId);
                em.persist(p);
            } else {
                // The returned managed copy from merge is not kept; p itself is returned and later
                // passed to salvarDocumentosParecer.
                em.merge(p);
            }
            salvarDocumentosParecer(p.getId(), p.getDocumentosParecer());
            // Flushing inside the try forces constraint violations to surface here, so they are
            // turned into a BusinessException instead of failing later at commit.
            em.flush();

            return p;
        } catch (Exception e) {
            // Checks the text of the cause for a primary or unique key violation; any other
            // exception, including one with no cause, falls through to the generic message.
            if (e.getCause() != null
                    && e.getCause().toString().contains("ConstraintViolationException")
                    && e.getCause().toString().contains("PRIMARY or UNIQUE KEY")) {
                if (novoId != 0) {
                    // Only an id generated by this call is reset to 0, so a retry of the same
                    // object takes the insert path again and draws a fresh id; an id supplied by
                    // the caller is left as is.
                    p.setId(0);
                }
                throw new BusinessException("Este procedimento já existe.");
            } else {
                throw new BusinessException("Ocorreu um erro ao registrar este procedimento administrativo.");
            }
        }
    }

    @Override
    public void salvarEnvolvidos(int procAdmId, List<EnvolvidoProcedimentoAdministrativo> envolvidos) {
        // Loads the currently stored people for the procedure so the submitted list can be
        // compared with it in two passes.
        List<EnvolvidoProcedimentoAdministrativo> envolvidosRegistrados = em.createQuery("SELECT en FROM EnvolvidoProcedimentoAdministrativo en "
                + "WHERE en.id.idProcAdm = :idProcAdm", EnvolvidoProcedimentoAdministrativo.class).setParameter("idProcAdm", procAdmId).getResultList();

        /**
         * se tem na lista de envolvidos mas não entre os registrados, vamos
         * persistir
         */
        for (EnvolvidoProcedimentoAdministrativo e : envolvidos) {
            boolean isNovo = true;
            for (EnvolvidoProcedimentoAdministrativo er : envolvidosRegistrados) {
                // Matches on registro and empresa of the key, ignoring case; for example, registro
                // "a12" with empresa "X" matches a stored "A12" / "x" and is merged as an update.
                if (e.getEnvolvidoProcedimentoAdministrativoPK().getRegistro().equalsIgnoreCase(er.getEnvolvidoProcedimentoAdministrativoPK().getRegistro())
                        && e.getEnvolvidoProcedimentoAdministrativoPK().getEmpresa().equalsIgnoreCase(er.getEnvolvidoProcedimentoAdministrativoPK().getEmpresa())) {
                    em.merge(e);
                    isNovo = false;
                }
            }
            // An entry with no match among the stored rows is inserted as a new person involved.
            if (isNovo) {
                em.persist(e);
            }
        }

        // Second pass: any stored person with no match in the submitted list is removed, so an
        // empty list removes everyone for this procedure.
        for (EnvolvidoProcedimentoAdministrativo er : envolvidosRegistrados) {
            boolean isExcluido = true;
            for (EnvolvidoProcedimentoAdministrativo e : envolvidos) {
                if (e.getEnvolvidoProcedimentoAdministrativoPK().getRegistro().equalsIgnoreCase(er.getEnvolvidoProcedimentoAdministrativoPK().getRegistro())
                        && e.getEnvolvidoProcedimentoAdministrativoPK().getEmpresa().equalsIgnoreCase(er.getEnvolvidoProcedimentoAdministrativoPK().getEmpresa())) {
                    isExcluido = false;
                }
            }
            if (isExcluido) {
                em.remove(er);
            }
        }
    }

    @Override
    public MovimentoProcedimentoAdministrativo salvarMovimento(MovimentoProcedimentoAdministrativo movimento)
            throws BusinessException {
        // An id of 0 marks a new movement, which takes its id from GEN_MOV_PROC_ADM before
        // persisting; that id is needed because the document keys built in
        // salvarDocumentosMovimentos use movimento.getId().
        if (movimento.getId() == 0) {
            movimento.setId(genIdService.getNext("GEN_MOV_PROC_ADM").intValue());
            em.persist(movimento);
        } else {
            em.merge(movimento);
        }

        // The documents are saved after the movement so new document keys can use the movement id
        // assigned above.
        movimento = this.salvarDocumentosMovimentos(movimento);
        return movimento;
    }

    /**
     * Returns every opinion-document link whose composite key carries the given procedure id.
     */
    public List<DocumentoParecerProcedimentoAdiministrativo> getDocumentosParecer(int procAdmId) {
        TypedQuery<DocumentoParecerProcedimentoAdiministrativo> query = em.createQuery(
                "SELECT d FROM DocumentoParecerProcedimentoAdiministrativo d "
                + "WHERE d.documentoParecerProcedimentoAdiministrativoPK.idProcAdm = :procAdmId",
                DocumentoParecerProcedimentoAdiministrativo.class
        );
        query.setParameter("procAdmId", procAdmId);
        return query.getResultList();
    }

    /**
     * Syncs the procedure's opinion documents with the stored links. First it saves new entries
     * and merges existing ones, then it removes stored links that are missing from the list.
     */
    private void salvarDocumentosParecer(int procAdmId, List<DocumentoParecerProcedimentoAdiministrativo> documentos) throws BusinessException {
        //Salvar novos e atualizar os existentes
        if (documentos != null && !documentos.isEmpty()) {
            for (DocumentoParecerProcedimentoAdiministrativo documento : documentos) {
                // A null composite key marks a document that is not linked yet. Its PDF is saved
                // through the digital-document service first, because the key needs the PDF id.
                if (documento.getDocumentoParecerProcedimentoAdiministrativoPK() == null) {
                    DocumentoDigitalPDF pdf = this.documentoDigitalService.salvaDocumentoPdf(documento.getDocumentoDigitalPdf());
                    DocumentoParecerProcedimentoAdiministrativoPK pk = new DocumentoParecerProcedimentoAdiministrativoPK();
                    pk.setIdProcAdm(procAdmId);
                    pk.setIdPdf(pdf.getId());
                    // The key pairs procedure id with PDF id, so the same PDF can be linked to a
                    // procedure only once. A second link throws, with the file name in the
                    // message.
                    if (em.find(DocumentoParecerProcedimentoAdiministrativo.class, pk) == null) {
                        documento.setDocumentoParecerProcedimentoAdiministrativoPK(pk);
                        documento.setDocumentoDigitalPdf(pdf);
                        em.persist(documento);
                    } else {
                        throw new BusinessException("O documento " + documento.getNomeArquivo() + " já está cadastrado no parecer.");
                    }
                } else {
                    // Entries that already have a key are merged as updates.
                    em.merge(documento);
                }
            }
        }

        //validar excluidos
        List<DocumentoParecerProcedimentoAdiministrativo> documentosRegistrados = getDocumentosParecer(procAdmId);
        for (DocumentoParecerProcedimentoAdiministrativo documentoRegistrado : documentosRegistrados) {
            boolean remover = true;
            if (documentos != null && !documentos.isEmpty()) {
                for (DocumentoParecerProcedimentoAdiministrativo documento : documentos) {
                    // A stored link is kept only if some submitted entry has the same procedure id
                    // and PDF id. A null or empty list removes every stored link.
                    if (documento.getDocumentoParecerProcedimentoAdiministrativoPK().getIdPdf() == documentoRegistrado.getDocumentoParecerProcedimentoAdiministrativoPK().getIdPdf()
                            && documento.getDocumentoParecerProcedimentoAdiministrativoPK().getIdProcAdm() == documentoRegistrado.getDocumentoParecerProcedimentoAdiministrativoPK().getIdProcAdm()) {
                        remover = false;
                    }
                }
            }
            if (remover) {
                // Same shared-PDF rule as in deletion: the PDF goes only when this link is its
                // sole reference.
                if (this.validarExclusao(documentoRegistrado.getDocumentoDigitalPdf().getId())) {
                    em.remove(documentoRegistrado);
                    documentoDigitalService.removerDocumentoPdf(documentoRegistrado.getDocumentoDigitalPdf());
                } else {
                    //se houver outro documento usndo este mesmo arquivo pdf não vamos excluir o arquivo Pdf.
                    em.remove(documentoRegistrado);
                }
            }
        }
    }

    /**
     * Same add, merge and remove sync as salvarDocumentosParecer, but keyed by movement id. It
     * also returns the movement it was given.
     */
    private MovimentoProcedimentoAdministrativo salvarDocumentosMovimentos(MovimentoProcedimentoAdministrativo movimento)
            throws BusinessException {
        //Salvar novos e atualizar os existentes
        List<DocumentoMovimentoProcedimentoAdministrativo> documentosRegistrados = getDocumentosMovimentos(movimento.getId());

        if (movimento.getDocMovProcAdms() != null && !movimento.getDocMovProcAdms().isEmpty()) {
            for (DocumentoMovimentoProcedimentoAdministrativo documento : movimento.getDocMovProcAdms()) {
                // A null key marks a new attachment. Its PDF is saved first so its id can form the
                // key (movement id, PDF id).
                if (documento.getDocumentoMovimentoProcedimentoAdministrativoPK() == null) {
                    DocumentoDigitalPDF pdf = this.documentoDigitalService.salvaDocumentoPdf(documento.getDocumentoDigitalPdf());
                    DocumentoMovimentoProcedimentoAdministrativoPK pk = new DocumentoMovimentoProcedimentoAdministrativoPK();
                    pk.setIdMovProcAdm(movimento.getId());
                    pk.setIdPdf(pdf.getId());
                    // A PDF already linked to this movement throws, naming the file.
                    if (em.find(DocumentoMovimentoProcedimentoAdministrativo.class, pk) == null) {
                        documento.setDocumentoMovimentoProcedimentoAdministrativoPK(pk);
                        documento.setDocumentoDigitalPdf(pdf);
                        em.persist(documento);
                    } else {
                        throw new BusinessException("O documento " + documento.getNomeArquivo() + " já está cadastrado neste movimento.");
                    }
                } else {
                    em.merge(documento);
                }
            }
        }

        //validar excluidos
        for (DocumentoMovimentoProcedimentoAdministrativo documentoRegistrado : documentosRegistrados) {
            boolean remover = true;
            if (movimento.getDocMovProcAdms() != null && !movimento.getDocMovProcAdms().isEmpty()) {
                for (DocumentoMovimentoProcedimentoAdministrativo documento : movimento.getDocMovProcAdms()) {
                    // A stored attachment is kept only if a submitted entry has the same movement
                    // id and PDF id. Otherwise it is removed, and its PDF is removed too if
                    // nothing else uses it.
                    if (documento.getDocumentoMovimentoProcedimentoAdministrativoPK().getIdPdf() == documentoRegistrado.getDocumentoMovimentoProcedimentoAdministrativoPK().getIdPdf()
                            && documento.getDocumentoMovimentoProcedimentoAdministrativoPK().getIdMovProcAdm() == documentoRegistrado.getDocumentoMovimentoProcedimentoAdministrativoPK().getIdMovProcAdm()) {
                        remover = false;
                    }
                }
            }
            if (remover) {
                if (this.validarExclusao(documentoRegistrado.getDocumentoDigitalPdf().getId())) {
                    em.remove(documentoRegistrado);
                    documentoDigitalService.removerDocumentoPdf(documentoRegistrado.getDocumentoDigitalPdf());
                } else {
                    //se houver outro documento usndo este mesmo arquivo pdf não vamos excluir o arquivo Pdf.
                    em.remove(documentoRegistrado);
                }
            }
        }

        return movimento;
    }

    /**
     * Adds up, across three tables, how many records point to the PDF: digital documents, movement
     * attachments and opinion documents. It returns true when the total is 0 or 1, which means the
     * caller's own link is the only user. Example: one digital document plus one opinion link
     * gives 2, so it returns false and the PDF is kept.
     */
    private boolean validarExclusao(int pdfId) {
        //verificar se o arquivo está vinculado a um documento digital
        long qtd;
        Query query = em.createQuery("SELECT COUNT(dd.id) FROM DocumentoDigital dd "
                + "WHERE dd.documentoDigitalPdf.id = :pdfId");
        query.setParameter("pdfId", pdfId);
        // COUNT in JPQL returns a Long, so the cast is to Long. The counts are added into a long.
        qtd = (Long) query.getSingleResult();

        //verificar se o documento está vinculado ao movimento
        query = em.createQuery("SELECT COUNT(dm.documentoMovimentoProcedimentoAdministrativoPK.idPdf) FROM DocumentoMovimentoProcedimentoAdministrativo dm "
                + "WHERE dm.documentoDigitalPdf.id = :pdfId");
        query.setParameter("pdfId", pdfId);
        qtd += (Long) query.getSingleResult();

        //verificar se o documento está vinculado ao parecer
        query = em.createQuery("SELECT COUNT(dp.documentoParecerProcedimentoAdiministrativoPK.idPdf) FROM DocumentoParecerProcedimentoAdiministrativo dp "
                + "WHERE dp.documentoDigitalPdf.id = :pdfId");
        query.setParameter("pdfId", pdfId);
        qtd += (Long) query.getSingleResult();

        // The threshold is 1, not 0, because the link the caller is about to remove is usually
        // still counted.
        if (qtd > 1) {
            return false;
        }
        return true;
    }

    @Override
    public void salvarMovimentos(List<MovimentoProcedimentoAdministrativo> movimentos) throws BusinessException {
        // Each movement is saved in list order. The instance returned by salvarMovimento is
        // assigned only to the loop variable, not written back into the list.
        for (MovimentoProcedimentoAdministrativo movimento : movimentos) {
            movimento = this.salvarMovimento(movimento);
        }
    }

    @Override
    public List<DocumentoMovimentoProcedimentoAdministrativo> getDocumentosMovimentos(int movimentoId) {
        // Returns the attachment links whose composite key carries the given movement id.
        // salvarDocumentosMovimentos uses this list as its record of what is stored.
        TypedQuery<DocumentoMovimentoProcedimentoAdministrativo> query = em.createQuery(
                "SELECT d FROM DocumentoMovimentoProcedimentoAdministrativo d "
                + "WHERE d.documentoMovimentoProcedimentoAdministrativoPK.idMovProcAdm = :movimentoId",
                DocumentoMovimentoProcedimentoAdministrativo.class
        );
        query.setParameter("movimentoId", movimentoId);
        return query.getResultList();
    }

    @Override
    public List<MovimentoProcedimentoAdministrativo> getMovimentos(int procAdmId, Date periodoInicio,
            Date periodoFim, int tipoMovimentoId, String textoFiltro) {

        // Builds the JPQL from optional filters. A tipoMovimentoId of 0, a null date, or a null or
        // empty text each turns its filter off.
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT DISTINCT m FROM MovimentoProcedimentoAdministrativo m ");
        // The left fetch join loads the attachments with each movement, including movements that
        // have none. DISTINCT removes the duplicate rows the collection join produces.
        sb.append("LEFT JOIN FETCH m.docMovProcAdms docs ");
        sb.append("WHERE ");
        sb.append("m.procAdmId = :procAdmId ");
        if (tipoMovimentoId != 0) {
            sb.append("AND m.tipoMovimentoId = :tipoMovimentoId ");
        }
        if (periodoInicio != null) {
            sb.append("AND m.dataHora >= :periodoInicio ");
        }
        if (periodoFim != null) {
            sb.append("AND m.dataHora <= :periodoFim ");
        }
        if (textoFiltro != null && !textoFiltro.isEmpty()) {
            sb.append("AND m.texto LIKE :textoFiltro ");
        }

        sb.append("ORDER BY m.dataHora DESC");

        TypedQuery<MovimentoProcedimentoAdministrativo> query = em.createQuery(sb.toString(),
                MovimentoProcedimentoAdministrativo.class);

        query.setParameter("procAdmId", procAdmId);
        // Each setParameter mirrors the clause added above under the same condition. JPA rejects a
        // parameter name the query does not contain, so the two condition lists must stay in step.
        if (tipoMovimentoId != 0) {
            query.setParameter("tipoMovimentoId", tipoMovimentoId);
        }
        if (periodoInicio != null) {
            query.setParameter("periodoInicio", periodoInicio);
        }
        if (periodoFim != null) {
            query.setParameter("periodoFim", periodoFim);
        }
        if (textoFiltro != null && !textoFiltro.isEmpty()) {
            // The text filter is a contains match. For example, "prazo" is bound as "%prazo%".
            textoFiltro = "%" + textoFiltro + "%";
            query.setParameter("textoFiltro", textoFiltro);
        }

        return query.getResultList();
    }

    @Override
    public List<MovimentoProcedimentoAdministrativo> getMovimentos(int procAdmId) {
        // Loads the movement type and attachments in the same query, ordered newest first.
        // DISTINCT collapses the extra rows from the attachment join.
        TypedQuery<MovimentoProcedimentoAdministrativo> query = em.createQuery(
                "SELECT DISTINCT m FROM MovimentoProcedimentoAdministrativo m "
                + "JOIN FETCH m.tipoMovimento LEFT JOIN FETCH m.docMovProcAdms "
                + "WHERE m.procAdmId = :procAdmId ORDER BY m.dataHora DESC",
                MovimentoProcedimentoAdministrativo.class);

        query.setParameter("procAdmId", procAdmId);

        return query.getResultList();
    }

    @Override
    public void removerMovimento(MovimentoProcedimentoAdministrativo m) {
        // Re-finds the movement by id so a managed instance is removed and its attachment
        // collection can be read.
        m = em.find(MovimentoProcedimentoAdministrativo.class, m.getId());
        em.remove(m);
        //excluir documentos e seus arquivos pdf
        for (DocumentoProcedimentoAdministrativo documento : m.getDocMovProcAdms()) {
            // Removes each attachment's PDF entity only when validarExclusao counts at most one
            // reference to it.
            if (this.validarExclusao(documento.getDocumentoDigitalPdf().getId())) {
                em.remove(documento.getDocumentoDigitalPdf());
            }
        }
    }

    @Override
    public ProcedimentoAdministrativo getProcedimento(int procAdmId) throws BusinessException {
        TypedQuery<ProcedimentoAdministrativo> query = em.createQuery(
                "SELECT DISTINCT pr FROM ProcedimentoAdministrativo pr "
                + "WHERE pr.id = :procAdmId", ProcedimentoAdministrativo.class);

        query.setParameter("procAdmId", procAdmId);

        try {
            // getSingleResult throws NoResultException for an unknown id, which is turned into a
            // BusinessException with a user-facing message.
            return query.getSingleResult();
        } catch (NoResultException nre) {
            throw new BusinessException("Não foi possível encontrar o procedimento administrativo.");
        }

    }

    @Override
    public List<ProcedimentoAdministrativo> getProcedimentos(TrabalhadorPK trabalhadorPK, int naturezaId,
            int tipoLegalId, String numeroDocumento, Date periodoInicio, Date periodoFim, int comissaoId) {
        // Lists the procedures whose committee has the given worker as responsible or as a member.
        // Optional filters narrow the list when they hold a non-zero id, a non-blank document
        // number or a non-null date.
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT DISTINCT pr FROM ProcedimentoAdministrativo pr ");
        sb.append("JOIN FETCH pr.comissao ");
        sb.append("JOIN FETCH pr.natureza ");
        sb.append("JOIN FETCH pr.tipoLegal ");
        // A second, non-fetch alias for the committee is needed because the WHERE clause refers to
        // it as co. JPQL does not allow an alias on the JOIN FETCH above.
        sb.append("JOIN pr.comissao co ");
        // A left join, so a committee with no members can still match through its responsible
        // worker.
        sb.append("LEFT JOIN co.membros me ");
        sb.append("LEFT JOIN FETCH pr.parecer.tipoLegal ");
        sb.append("LEFT JOIN FETCH pr.documentosParecer dp ");
        sb.append("WHERE ");
        // The OR over the member join can return a procedure once per matching member. SELECT
        // DISTINCT collapses these into one.
        sb.append("(co.responsavel.trabalhadorPK = :trabalhadorPK OR ");
        sb.append("me.trabalhador.trabalhadorPK = :trabalhadorPK ) ");

        if (naturezaId != 0) {
            sb.append("AND pr.naturezaId = :naturezaId ");
        }
        if (tipoLegalId != 0) {
            sb.append("AND pr.tipoLegalId = :tipoLegalId ");
        }
        // A document number made only of spaces counts as no filter. Any other value must match
        // exactly.
        if (numeroDocumento != null && !numeroDocumento.trim().isEmpty()) {
            sb.append("AND pr.numeroDocumento = :numeroDocumento ");
        }
        if (periodoInicio != null) {
            sb.append("AND pr.dataDocumento >= :periodoInicio ");
        }
        if (periodoFim != null) {
            sb.append("AND pr.dataDocumento <= :periodoFim ");
        }
        if (comissaoId != 0) {
            sb.append("AND co.codigo = :comissaoId ");
        }
        sb.append("ORDER BY pr.dataDocumento DESC ");

        TypedQuery<ProcedimentoAdministrativo> query = em.createQuery(sb.toString(),
                ProcedimentoAdministrativo.class);

        // trabalhadorPK is always bound, since the worker clause is always in the query. Every
        // other parameter is bound under the same condition that added its clause.
        query.setParameter("trabalhadorPK", trabalhadorPK);
        if (naturezaId != 0) {
            query.setParameter("naturezaId", naturezaId);
        }
        if (tipoLegalId != 0) {
            query.setParameter("tipoLegalId", tipoLegalId);
        }
        if (numeroDocumento != null && !numeroDocumento.trim().isEmpty()) {
            query.setParameter("numeroDocumento", numeroDocumento);
        }
        if (periodoInicio != null) {
            query.setParameter("periodoInicio", periodoInicio);
        }
        if (periodoFim != null) {
            query.setParameter("periodoFim", periodoFim);
        }
        if (comissaoId != 0) {
            query.setParameter("comissaoId", comissaoId);
        }

        return query.getResultList();
    }
}
