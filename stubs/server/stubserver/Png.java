/*
 * PNG pictures for the stand-in hospital server (HospitalServer): the captcha digits and the
 * medicine thumbnails. Written by hand with java.util.zip (no java.awt), RGB, 8 bits per channel.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Png {
    /** 3x5 bitmap font for 0-9: five rows of three bits each, top row first. */
    private static final int[][] FONT = {
            {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
            {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 2, 2, 2}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};

    private Png() {
    }

    /** The digits drawn 5x large in dark blue on a light background with a little noise. */
    static byte[] digits(String code, Random random) {
        int scale = 5, margin = 6, w = margin * 2 + code.length() * 4 * scale - scale, h = margin * 2 + 5 * scale;
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) px[i] = random.nextInt(12) == 0 ? 0xB0B8C8 : 0xF2F4F8;
        for (int k = 0; k < code.length(); k++) {
            int[] glyph = FONT[code.charAt(k) - '0'];
            int x0 = margin + k * 4 * scale, y0 = margin + random.nextInt(3) - 1;
            for (int row = 0; row < 5; row++)
                for (int col = 0; col < 3; col++)
                    if ((glyph[row] >> (2 - col) & 1) != 0)
                        for (int dy = 0; dy < scale; dy++)
                            for (int dx = 0; dx < scale; dx++) {
                                int y = y0 + row * scale + dy, x = x0 + col * scale + dx;
                                if (y >= 0 && y < h) px[y * w + x] = 0x1F3A7A;
                            }
        }
        return encode(w, h, px);
    }

    /** A 32x16 capsule of the given colour on white, as a medicine thumbnail. */
    static byte[] pill(int color) {
        int w = 32, h = 16;
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                double fx = x + 0.5, fy = y + 0.5 - 8;
                boolean in = (fx >= 8 && fx <= 24 && Math.abs(fy) <= 7)
                        || Math.hypot(fx - 8, fy) <= 7 || Math.hypot(fx - 24, fy) <= 7;
                px[y * w + x] = in ? color : 0xFFFFFF;
            }
        return encode(w, h, px);
    }

    static byte[] encode(int w, int h, int[] rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0); // filter: none
                    for (int x = 0; x < w; x++) {
                        int c = rgb[y * w + x];
                        z.write(c >> 16 & 255);
                        z.write(c >> 8 & 255);
                        z.write(c & 255);
                    }
                }
            }
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(header);
            hd.writeInt(w);
            hd.writeInt(h);
            hd.write(new byte[]{8, 2, 0, 0, 0}); // 8-bit RGB, deflate, no filter, no interlace
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(out);
            o.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            chunk(o, "IHDR", header.toByteArray());
            chunk(o, "IDAT", raw.toByteArray());
            chunk(o, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt(data.length);
        o.write(t);
        o.write(data);
        o.writeInt((int) crc.getValue());
    }
}
