// Stand-in for Android's PDF writer (android.graphics.pdf.PdfDocument), whose native part (Skia's PDF backend) does
// not exist under Robolectric: a Robolectric shadow, registered in src/test/resources/robolectric.properties. Each
// started page's canvas draws on a white bitmap of the page's size; writeTo writes a PDF with one page per finished
// page, its MediaBox the page's size, showing that bitmap as an RGB image (Flate) over the whole page. Where
// Robolectric gives no pixels for what is drawn, the page stays plain white.
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    private final List<Bitmap> pages = new ArrayList<>();
    private PdfDocument.Page current;
    private Bitmap currentBitmap;
    private boolean closed;

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        if (closed || current != null) throw new IllegalStateException(closed ? "document is closed!" : "Current page not finished!");
        // The PageInfo's content rect is ignored, so the canvas covers the whole page from its
        // top-left corner, whereas Android's page canvas is confined to that rect.
        currentBitmap = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        currentBitmap.eraseColor(Color.WHITE);
        current = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, new Canvas(currentBitmap)), ClassParameter.from(PdfDocument.PageInfo.class, info));
        return current;
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        // A null page is not rejected up front here, as Android rejects it with
        // IllegalArgumentException; when no page is started, null equals current and gets past
        // this check.
        if (closed || page != current) throw new IllegalStateException(closed ? "document is closed!" : "invalid page");
        ReflectionHelpers.callInstanceMethod(page, "finish");
        pages.add(currentBitmap);
        current = null;
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        // A null stream is not rejected here, as Android rejects it with IllegalArgumentException;
        // this stub builds the whole file first and fails only when it writes to the stream.
        if (closed || current != null) throw new IllegalStateException(closed ? "document is closed!" : "Current page not finished!");
        Pdf pdf = new Pdf();
        pdf.text("%PDF-1.4\n");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) kids.append(3 + 3 * i).append(" 0 R ");
        pdf.object(1, "<< /Type /Catalog /Pages 2 0 R >>");
        pdf.object(2, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        for (int i = 0; i < pages.size(); i++) {
            Bitmap bitmap = pages.get(i);
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int page = 3 + 3 * i;
            pdf.object(page, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Resources << /XObject << /Im0 "
                    + (page + 2) + " 0 R >> >> /Contents " + (page + 1) + " 0 R >>");
            pdf.stream(page + 1, "", ("q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q").getBytes(StandardCharsets.US_ASCII));
            pdf.stream(page + 2, "/Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode ", rgb(bitmap));
        }
        int xref = pdf.bytes.size();
        pdf.text("xref\n0 " + (pdf.offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : pdf.offsets) pdf.text(String.format("%010d 00000 n \n", offset));
        pdf.text("trailer\n<< /Size " + (pdf.offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        pdf.bytes.writeTo(out);
    }

    @Implementation
    protected void close() {
        if (current != null) throw new IllegalStateException("Current page not finished!");
        closed = true;
    }

    /** The bitmap's pixels, top row first, as deflated RGB bytes. */
    private static byte[] rgb(Bitmap bitmap) throws IOException {
        int w = bitmap.getWidth();
        int[] pixels = new int[w];
        byte[] row = new byte[3 * w];
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(deflated)) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                bitmap.getPixels(pixels, 0, w, 0, y, w, 1);
                for (int x = 0; x < w; x++) {
                    row[3 * x] = (byte) (pixels[x] >> 16);
                    row[3 * x + 1] = (byte) (pixels[x] >> 8);
                    row[3 * x + 2] = (byte) pixels[x];
                }
                out.write(row);
            }
        }
        return deflated.toByteArray();
    }

    /** The file as it is written, with the offset of each object (numbered 1, 2, ... in order). */
    private static final class Pdf {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final List<Integer> offsets = new ArrayList<>();

        void text(String text) {
            bytes.writeBytes(text.getBytes(StandardCharsets.US_ASCII));
        }

        void object(int number, String body) {
            offsets.add(bytes.size());
            text(number + " 0 obj\n" + body + "\nendobj\n");
        }

        void stream(int number, String entries, byte[] data) {
            offsets.add(bytes.size());
            text(number + " 0 obj\n<< " + entries + "/Length " + data.length + " >>\nstream\n");
            bytes.writeBytes(data);
            text("\nendstream\nendobj\n");
        }
    }
}
