/*
 * Builds real PDF bytes on the JVM by keeping one bitmap per page. startPage must come before
 * drawing and finishPage after it. startPage makes a white bitmap and returns a Page whose canvas
 * draws on it, and finishPage appends that bitmap. writeTo encodes the collected bitmaps as one
 * full-page image each, and close drops them.
 */
package it.velvitra.blackboard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

/**
 * Parte dell'host (Robolectric non ha le funzioni native di PdfDocument): ogni pagina si disegna su una bitmap e
 * writeTo scrive un PDF con un'immagine per pagina. Registrato in robolectric.properties.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    private final List<Bitmap> pages = new ArrayList<>();
    /**
     * Bitmap of the page begun last. finishPage stores this field, not its argument.
     */
    private Bitmap current;

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) throws Exception {
        current = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        current.eraseColor(0xFFFFFFFF);
        // PdfDocument.Page is built through its declared, non-public constructor taking a Canvas
        // and PageInfo, reached by reflection.
        Constructor<PdfDocument.Page> page = PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
        page.setAccessible(true);
        return page.newInstance(new Canvas(current), info);
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        pages.add(current);
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(pdf, "%PDF-1.4\n");
        // Object 1 is the catalog and 2 the page tree. Page i uses n = 3 + 3i for its page, n+1
        // for its content and n+2 for its image. For example, two pages give 8 objects and kids "3
        // 0 R 6 0 R".
        int objects = 2 + pages.size() * 3;
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(3 + i * 3).append(" 0 R ");
        }
        // Each offset is taken just before its object is written, in object-number order, to fill
        // the cross-reference table.
        offsets.add(pdf.size());
        write(pdf, "1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n");
        offsets.add(pdf.size());
        write(pdf, "2 0 obj << /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >> endobj\n");
        for (int i = 0; i < pages.size(); i++) {
            Bitmap bitmap = pages.get(i);
            int w = bitmap.getWidth(), h = bitmap.getHeight(), n = 3 + i * 3;
            // The matrix scales the unit-square image to w by h, filling the media box.
            String content = "q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q";
            ByteArrayOutputStream rgb = new ByteArrayOutputStream();
            // Deflate output matches /FlateDecode. Leaving the try block finishes the stream, so
            // rgb.size() is final when used as /Length.
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(rgb)) {
                int[] pixels = new int[w * h];
                bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
                for (int pixel : pixels) {
                    // Pixels are ARGB ints. Shifting by 16, 8 and 0 keeps red, green and blue and
                    // drops alpha, matching DeviceRGB at 8 bits per component.
                    deflater.write(new byte[]{(byte) (pixel >> 16), (byte) (pixel >> 8), (byte) pixel});
                }
            }
            offsets.add(pdf.size());
            write(pdf, n + " 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Contents " + (n + 1)
                    + " 0 R /Resources << /XObject << /Im0 " + (n + 2) + " 0 R >> >> >> endobj\n");
            offsets.add(pdf.size());
            write(pdf, (n + 1) + " 0 obj << /Length " + content.length() + " >> stream\n" + content + "\nendstream endobj\n");
            offsets.add(pdf.size());
            write(pdf, (n + 2) + " 0 obj << /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length " + rgb.size() + " >> stream\n");
            pdf.write(rgb.toByteArray());
            write(pdf, "\nendstream endobj\n");
        }
        int xref = pdf.size();
        // Entry 0 is the free-list head, so the table and /Size hold objects + 1 entries. Each
        // offset is zero-padded to 10 digits.
        write(pdf, "xref\n0 " + (objects + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            write(pdf, String.format("%010d 00000 n \n", offset));
        }
        write(pdf, "trailer << /Size " + (objects + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        out.write(pdf.toByteArray());
    }

    @Implementation
    protected void close() {
        pages.clear();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        // ISO-8859-1 writes one byte per character, so pdf.size() stays a true byte offset and
        // content.length() a true stream length.
        out.write(text.getBytes(StandardCharsets.ISO_8859_1));
    }
}
