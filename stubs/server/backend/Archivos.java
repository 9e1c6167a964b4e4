// Stand-in for the backend's file making: the mapserver's layer images (a plain solid PNG of the
// size asked, written by hand) and the tar.gz archives synczip.ashx prepares for syncdownzip.ashx.
package backend;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class Archivos {

    /** Solid RGB PNG of w x h pixels. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream pixeles = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixeles)) {
            byte[] fila = new byte[1 + 3 * w]; // filtro 0 y luego R, G, B por pixel
            for (int x = 0; x < w; x++) {
                fila[1 + 3 * x] = (byte) (rgb >> 16);
                fila[2 + 3 * x] = (byte) (rgb >> 8);
                fila[3 + 3 * x] = (byte) rgb;
            }
            for (int y = 0; y < h; y++) {
                z.write(fila);
            }
        }
        ByteArrayOutputStream cab = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(cab);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 2, 0, 0, 0}); // 8 bits, RGB, deflate, filtro estandar, sin entrelazado

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        bloque(out, "IHDR", cab.toByteArray());
        bloque(out, "IDAT", pixeles.toByteArray());
        bloque(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void bloque(ByteArrayOutputStream out, String tipo, byte[] datos) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = tipo.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(datos);
        d.writeInt(datos.length);
        d.write(t);
        d.write(datos);
        d.writeInt((int) crc.getValue());
    }

    /** Colour taken from a text (layer uuid, map layer name), so each layer keeps its own. */
    static int color(String texto) {
        return 0x404040 | (String.valueOf(texto).hashCode() & 0xbfbfbf);
    }

    /** Flat tar.gz holding one entry per map key. */
    static byte[] tarGz(Map<String, byte[]> entradas) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GzipCompressorOutputStream(bos))) {
            for (Map.Entry<String, byte[]> e : entradas.entrySet()) {
                TarArchiveEntry entrada = new TarArchiveEntry(e.getKey());
                entrada.setSize(e.getValue().length);
                tar.putArchiveEntry(entrada);
                tar.write(e.getValue());
                tar.closeArchiveEntry();
            }
        }
        return bos.toByteArray();
    }
}
