/*
 * Looks up the income-statement PDFs stored in Dirfweb rows for a worker's CPF and a given
 * exercicio, and returns them as a single PDF. getPDF runs the query and returns a single result
 * untouched. Otherwise it wraps every byte array in an input stream and merges them in memory with
 * PDFBox. getExercicios lists the exercicios that have rows for the same CPF. Both public methods
 * read through the sipwebPU entity manager and, being NOT_SUPPORTED, run outside any container
 * transaction.
 */
package br.com.zalleto.sipweb.impl;

import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sipweb.api.InformeRendimentosService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.multipdf.PDFMergerUtility;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class InformeRendimentosServiceImpl implements InformeRendimentosService {

  @PersistenceContext(unitName = "sipwebPU")
  private EntityManager em;

  @Override
  public byte[] getPDF(Trabalhador trabalhador, String exercicio) throws IOException {

    List<byte[]> pdfs = getPDFsTrabalhadorNoExercicio(trabalhador, exercicio);

    // A single stored PDF is returned byte for byte without being parsed; only lists of another
    // size go through the merger.
    if (pdfs != null && pdfs.size() == 1) {
      return pdfs.get(0);
    }
    ByteArrayOutputStream mergedPDFOutputStream = new ByteArrayOutputStream();
    // Sources are merged in list order, and the query sets no ordering, so page order follows the
    // order rows come back. Three rows of 2 pages each give one 6-page document.
    PDFMergerUtility pdfMerger = createPDFMerger(createSourcePdfList(pdfs), mergedPDFOutputStream);
    // The main-memory-only setting keeps merge buffers on the heap, with no temporary files.
    pdfMerger.mergeDocuments(MemoryUsageSetting.setupMainMemoryOnly());
    return mergedPDFOutputStream.toByteArray();
  }


  @Override
  public List<String> getExercicios(Trabalhador trabalhador) {
    // distinct plus descending order gives each exercicio once, sorted as strings from highest to
    // lowest.
    String ql = "select distinct(d.id.exercicio) from Dirfweb d where d.id.cpf = :cpf "
            + "order by d.id.exercicio desc";
    return em.createQuery(ql, String.class)
            .setParameter("cpf", trabalhador.getDocumentosPessoais().getCpf())
            .getResultList();
  }

  private List<byte[]> getPDFsTrabalhadorNoExercicio(Trabalhador trabalhador, String exercicio) {
    String sql = "select d.pdf from Dirfweb d where d.id.cpf = :cpf "
            + "  and d.id.exercicio = :exercicio";
    TypedQuery<byte[]> q = em.createQuery(sql.toString(), byte[].class);
    q.setParameter("cpf", trabalhador.getDocumentosPessoais().getCpf());
    q.setParameter("exercicio", exercicio);

    return q.getResultList();
  }

  private List<InputStream> createSourcePdfList(List<byte[]> pdfs) {
    List<InputStream> sources = new ArrayList<>(pdfs.size());
    for (byte[] bs : pdfs) {
      sources.add(new ByteArrayInputStream(bs));
    }
    return sources;
  }

  private PDFMergerUtility createPDFMerger(List<InputStream> sources,
          ByteArrayOutputStream mergedPDFOutputStream) {
    PDFMergerUtility pdfMerger = new PDFMergerUtility();
    pdfMerger.addSources(sources);
    pdfMerger.setDestinationStream(mergedPDFOutputStream);
    return pdfMerger;
  }

}
