/*
 * Builds the PNG bytes of a payslip QR code. It first checks that the Referencia code exists, then
 * reads the portal address from SipwebService settings. It appends a query with entity, registry,
 * reference and a S/N margin flag, and has ZXing encode that text as a square matrix. Each module
 * is copied to a black or white RGB pixel, and ImageIO writes the image as PNG into memory.
 */
package br.com.zalleto.sipweb.impl;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.Referencia;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sipweb.business.api.SipwebService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.imageio.ImageIO;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

/** PNG QR code printed on a payslip: the address that checks the payslip on the portal. */
@Stateless
public class HoleriteQrcodeService {

    /**
     * Side in pixels of both the ZXing matrix and the image; the loop reads matrix cells at image
     * coordinates, so both must use this one value.
     */
    private static final int SIZE = 150;

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @EJB
    private SipwebService sipwebService;

    public byte[] build(TrabalhadorPK pk, int referenciaCodigo, boolean exibirMargemConsignavel) throws WriterException, IOException, BusinessException {
        // An unknown reference code stops here with a BusinessException before any encoding is
        // done.
        if (em.find(Referencia.class, referenciaCodigo) == null) {
            throw new BusinessException("Referência não encontrada: " + referenciaCodigo);
        }
        String endereco = sipwebService.getParams().getEnderecoServidorWeb();
        // Trailing slashes are stripped so the path does not double them: "portal//" becomes
        // "portal" and then "portal/holerite?...". A null address leaves a text that starts with
        // "/holerite".
        String conteudo = (endereco == null ? "" : endereco.replaceAll("/+$", "")) + "/holerite?entidade=" + pk.getEntidade()
                + "&registro=" + pk.getRegistro() + "&referencia=" + referenciaCodigo + "&margem=" + (exibirMargemConsignavel ? "S" : "N");
        // Throws WriterException if ZXing cannot encode the text at this size.
        BitMatrix matrix = new QRCodeWriter().encode(conteudo, BarcodeFormat.QR_CODE, SIZE, SIZE);
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < SIZE; x++) {
            for (int y = 0; y < SIZE; y++) {
                // Set matrix modules become black (0x000000) and unset ones white (0xFFFFFF).
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writing into a ByteArrayOutputStream keeps the whole PNG in memory; only the byte array
        // leaves the method.
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
