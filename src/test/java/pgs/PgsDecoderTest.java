/*
 * Builds PGS subtitle samples byte by byte and checks the cues PgsDecoder makes from them. segment
 * frames a body with a type byte and a two-byte length. presentation, palette and object build the
 * three segment kinds, join concatenates them, and an empty 0x80 segment ends each display set.
 * decode calls the decoder directly, while the first test drives it through queued input and
 * output buffers. Each result is checked as bitmap pixels and fractional positions.
 */
package pgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.SubtitleInputBuffer;
import com.google.android.exoplayer2.text.SubtitleOutputBuffer;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PgsDecoderTest {
    static final int GREY = 0xFF808080;
    static final int RED = 0xFFEE0E0D;

    /**
     * The length is written big-endian in two bytes, and write keeps only the low 8 bits of each
     * int. For example, a length of 300 becomes 0x01, 0x2C.
     */
    static byte[] segment(int type, int... body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(type);
        out.write(body.length >> 8);
        out.write(body.length);
        for (int b : body) {
            out.write(b);
        }
        return out.toByteArray();
    }

    static byte[] presentation() {
        // video 1920x1080, 11 skipped bytes, window at 480,270
        return segment(0x16, 0x07, 0x80, 0x04, 0x38, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x01, 0xE0, 0x01, 0x0E);
    }

    static byte[] palette(int... entries) {
        // The body starts with two zero bytes, followed by the entries as given, five values each:
        // index, Y, Cr, Cb, alpha.
        int[] body = new int[2 + entries.length];
        System.arraycopy(entries, 0, body, 2, entries.length);
        return segment(0x14, body);
    }

    static byte[] object(int width, int height, int... rle) {
        int[] body = new int[11 + rle.length];
        // The three length bytes count the run-length bytes plus 4 for width and height. For
        // example, the 12 RLE bytes of OBJECT give a length of 16.
        int[] head = {0, 1, 0, 0x80, 0, (rle.length + 4) >> 8, (rle.length + 4) & 0xFF, width >> 8, width & 0xFF, height >> 8, height & 0xFF};
        System.arraycopy(head, 0, body, 0, head.length);
        System.arraycopy(rle, 0, body, head.length, rle.length);
        return segment(0x15, body);
    }

    static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    static List<Cue> decode(byte[] sample) {
        // The cues are read at time 0.
        return new PgsDecoder().decode(sample, sample.length, false).getCues(0);
    }

    static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    // index 1: Y=Cr=Cb=128 is mid grey; index 2: Y=81, Cr=240, Cb=90 is red (238, 14, 13)
    static final byte[] PALETTE = palette(1, 128, 128, 128, 255, 2, 81, 240, 90, 255);
    // row 1: two single pixels of 1, a short run of two of 2; row 2: three transparent, one of 2
    static final byte[] OBJECT = object(4, 2, 0x01, 0x01, 0x00, 0x82, 0x02, 0x00, 0x00, 0x00, 0x03, 0x02, 0x00, 0x00);

    @Test
    public void decodesOneBitmapCueWithPaletteColoursPositionAndSize() throws Exception {
        // As a player drives it (the README's example): through the decoder's own thread.
        byte[] sample = join(presentation(), PALETTE, OBJECT, segment(0x80));
        PgsDecoder decoder = new PgsDecoder();
        SubtitleInputBuffer input = decoder.dequeueInputBuffer();
        input.ensureSpaceForWrite(sample.length);
        input.data.put(sample);
        input.flip();
        decoder.queueInputBuffer(input);
        SubtitleOutputBuffer output;
        // Output is produced on the decoder's thread and dequeueOutputBuffer gives null until it
        // is ready, so the test polls every millisecond.
        while ((output = decoder.dequeueOutputBuffer()) == null) {
            Thread.sleep(1);
        }
        List<Cue> cues = output.getCues(0);
        decoder.release();
        assertEquals(1, cues.size());
        Cue cue = cues.get(0);
        assertEquals(4, cue.bitmap.getWidth());
        assertEquals(2, cue.bitmap.getHeight());
        assertTrue(Arrays.equals(new int[]{GREY, GREY, RED, RED, 0, 0, 0, RED}, pixels(cue.bitmap)));
        // The window at 480,270 in a 1920x1080 video gives 0.25 for both position and line. The
        // size is the bitmap width over the video width.
        assertEquals(0.25f, cue.position, 1e-6);
        assertEquals(0.25f, cue.line, 1e-6);
        assertEquals(Cue.LINE_TYPE_FRACTION, cue.lineType);
        assertEquals(Cue.ANCHOR_TYPE_START, cue.positionAnchor);
        assertEquals(Cue.ANCHOR_TYPE_START, cue.lineAnchor);
        assertEquals(4f / 1920, cue.size, 1e-6);
        assertEquals(2f / 1080, cue.bitmapHeight, 1e-6);
    }

    @Test
    public void colourConversionClampsEachChannel() {
        // Y=200, Cr=255, Cb=0: red 378 is cut to 255, blue -26.8 to 0, green is 153.35
        byte[] sample = join(presentation(), palette(1, 200, 255, 0, 255), object(1, 1, 0x01), segment(0x80));
        // The clamped channels give red 255, green 153 (0x99) and blue 0, so the pixel is
        // 0xFFFF9900.
        assertEquals(0xFFFF9900, pixels(decode(sample).get(0).bitmap)[0]);
    }

    @Test
    public void longRunsOfColourAndTransparency() {
        // 0x00 0xC0|hi lo colour: 70 pixels of 1; 0x00 0x40|hi lo: 70 transparent
        byte[] sample = join(presentation(), PALETTE, object(70, 2, 0x00, 0xC0, 70, 0x01, 0x00, 0x00, 0x00, 0x40, 70, 0x00, 0x00), segment(0x80));
        int[] pixels = pixels(decode(sample).get(0).bitmap);
        int[] expected = new int[140];
        Arrays.fill(expected, 0, 70, GREY);
        // Each row is 70 pixels wide: the first is all grey and the second all transparent, so its
        // entries stay 0.
        assertTrue(Arrays.equals(expected, pixels));
    }

    @Test
    public void incompleteDisplaySetGivesNoCue() {
        // A display set without the end segment must give no cue.
        assertTrue(decode(join(presentation(), PALETTE, OBJECT)).isEmpty());
        byte[] cut = join(presentation(), PALETTE, OBJECT, segment(0x80));
        // Cutting 8 bytes removes the 3-byte end segment and 5 bytes of the object, so again there
        // is no cue.
        assertTrue(decode(Arrays.copyOf(cut, cut.length - 8)).isEmpty());
        // An object with no palette segment gives no cue.
        assertTrue(decode(join(presentation(), OBJECT, segment(0x80))).isEmpty());
    }
}
