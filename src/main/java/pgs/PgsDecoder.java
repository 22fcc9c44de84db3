package pgs;

import android.graphics.Bitmap;

import cl.a_2;
import cl.b_2;
import cl.d_2;

import cw.m_2;
import cw.x_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Decodes PGS subtitle samples. Each call parses the segments of one sample into bitmap cues.
 */
public final class PgsDecoder extends b_2 {

    /**
     * Segment type codes, matched against the type value read at the start of each segment.
     */
    private static final int PGS_SEGMENT_TYPE_PALETTE = 20;
    private static final int PGS_SEGMENT_TYPE_BITMAP = 21;
    private static final int PGS_SEGMENT_TYPE_PRESENTATION = 22;
    private static final int PGS_SEGMENT_TYPE_END_DISPLAY = 128;

    private final m_2 buffer;
    private final PgsFrameBuilder frameBuilder;

    public PgsDecoder() {
        super("PgsDecoder");
        buffer = new m_2();
        frameBuilder = new PgsFrameBuilder();
    }

    /**
     * Frame state is cleared before each sample, so palette, object and window data never carry
     * over from an earlier sample. A display set split across two calls yields no cue.
     */
    @Override
    protected d_2 a(byte[] data, int size, boolean reset) {
        buffer.a(data, size);
        frameBuilder.reset();
        List<a_2> cues = new ArrayList<>();
        // Fewer than 3 bytes cannot hold a segment header, so any such trailing bytes are ignored.
        while (buffer.b() >= 3) {
            a_2 textCue = readSegment(buffer, frameBuilder);
            if (textCue != null) {
                cues.add(textCue);
            }
        }
        // Cues are returned read-only. The list is empty when no end-of-display segment produced a
        // frame.
        return new PgsCueList(Collections.unmodifiableList(cues));
    }

    /**
     * Consumes a complete segment from the data accessed by {@code buffer}. On an end-of-display
     * segment the frame builder tries to build a {@link a_2} and is then reset.
     *
     * <p>The buffer's position is set to the start of the next segment, or to its limit if the
     * segment is incomplete.
     *
     * @param buffer        The buffer to read data from.
     * @param frameBuilder  The frame builder to pass the segment data to.
     * @return The display frame, or null if the segment is not an end-of-display segment or the
     *         frame is incomplete.
     */
    private static a_2 readSegment(m_2 buffer, PgsFrameBuilder frameBuilder) {
        int startOffset = buffer.c();
        int segmentType = buffer.g();
        int segmentSize = buffer.h();
        int nextOffset = buffer.d() + segmentSize;
        if (nextOffset > startOffset) {
            buffer.c(startOffset);
            return null;
        }
        a_2 textCue = null;
        // Unknown segment types reach the default branch and are only skipped.
        switch (segmentType) {
            case PGS_SEGMENT_TYPE_PRESENTATION:
                frameBuilder.readPresentation(buffer, segmentSize);
                break;
            case PGS_SEGMENT_TYPE_PALETTE:
                frameBuilder.loadPalette(buffer, segmentSize);
                break;
            case PGS_SEGMENT_TYPE_BITMAP:
                frameBuilder.appendObjectData(buffer, segmentSize);
                break;
            case PGS_SEGMENT_TYPE_END_DISPLAY:
                // Reset follows the build so the next display set in the same sample starts
                // without stale palette or object data.
                textCue = frameBuilder.buildBitmap();
                frameBuilder.reset();
                break;
            default:
        }

        // Ensure we call setPosition even if we don't process the segment.
        buffer.c(nextOffset);
        return textCue;
    }

    /**
     * Collects the presentation, palette and object segments of one display set until an
     * end-of-display segment asks for the bitmap.
     */
    private static final class PgsFrameBuilder {

        private int videoWidth;
        private int videoHeight;

        private int windowX;
        private int windowY;

        private final m_2 objectData;
        private int objectWidth;
        private int objectHeight;

        private final int[] colors;
        private boolean colorsSet;

        public PgsFrameBuilder() {
            objectData = new m_2();
            // 256 entries cover every index a single byte can address.
            colors  = new int[256];
        }

        private void loadPalette(m_2 buffer, int length) {
            // A palette segment is 2 leading bytes plus 5 bytes per entry (index, Y, Cr, Cb,
            // alpha). Any other length is ignored. For example, length 12 gives 12 % 5 == 2 and 12
            // / 5 == 2 entries.
            if (length % 5 != 2) {
                return;
            }

            buffer.d(2);
            // Indices not listed in this palette stay 0, which is fully transparent in ARGB.
            Arrays.fill(colors, 0);
            int colorEntryCount = length / 5;
            for (int i = 0; i < colorEntryCount; ++i) {
                int index = buffer.g();
                int y = buffer.g();
                int cr = buffer.g();
                int cb = buffer.g();
                int a = buffer.g();
                double y1 = y;
                double cr1 = cr - 128;
                double cb1 = cb - 128;
                // YCbCr to RGB with the BT.601 coefficients, with alpha in the top byte. For
                // example, Y=Cr=Cb=128 with alpha 255 gives 0xFF808080, mid grey.
                colors[index] = (a << 24)
                        | (x_2.a((int) (y1 + (1.402 * cr1)), 0, 255) << 16)
                        | (x_2.a((int) (y1 - (0.34414 * cb1) - (0.71414 * cr1)), 0, 255) << 8)
                        | x_2.a((int) (y1 + (1.772 * cb1)), 0, 255);
            }
            // buildBitmap refuses to render until a palette has been loaded.
            colorsSet = true;
        }

        private void appendObjectData(m_2 buffer, int length) {
            // Shorter segments cannot hold the 4 bytes read before the payload.
            if (length < 4) {
                return;
            }
            buffer.d(3);
            // When bit 0x80 is set, 7 more bytes (data length, width, height) come before the
            // pixel data, and dataLength shrinks by 7.
            boolean lastInSequenceFlag = (buffer.g() & 0x80) != 0;
            int dataLength = length - 4;
            if (lastInSequenceFlag) {
                if (dataLength < 7) {
                    return;
                }
                int sequenceDataLength = buffer.k();
                // The declared length counts the 4 bytes of width and height, so values below 4
                // are rejected. For example, 104 leaves 100 bytes of run-length data.
                if (sequenceDataLength < 4) {
                    return;
                }
                objectWidth = buffer.h();
                objectHeight = buffer.h();
                objectData.a(sequenceDataLength - 4);
                dataLength -= 7;
            }
            int position = objectData.d();
            int limit = objectData.c();
            // Keeps no more than the room left for the object. With 100 bytes declared, 60 stored
            // and 50 arriving, only 40 are kept. Later segments append after the stored bytes.
            if (position < limit && dataLength > 0) {
                int bytesToRead = Math.min(dataLength, limit - position);
                buffer.a(objectData.a, position, bytesToRead);
                objectData.c(position + bytesToRead);
            }
        }

        private void readPresentation(m_2 buffer, int length) {
            // The fields read here span 19 bytes: width, height, 11 skipped bytes, then window X
            // and Y.
            if (length < 19) {
                return;
            }
            videoWidth = buffer.h();
            videoHeight = buffer.h();
            buffer.d(11);
            windowX = buffer.h();
            windowY = buffer.h();
        }

        /**
         * Returns null unless the display set is complete: a video size, an object size, all
         * declared object data received, and a palette.
         */
        public a_2 buildBitmap() {
            int width = objectWidth;
            int height = objectHeight;
            if (videoWidth == 0 || videoHeight == 0
                    || width == 0 || height == 0
                    || objectData.c() == 0 || objectData.d() != objectData.c()
                    || !colorsSet) {
                return null;
            }
            // Guards the int product below. For example, 65535 x 65535 is about 4.29 billion,
            // beyond Integer.MAX_VALUE.
            if ((long) width * height > Integer.MAX_VALUE) {
                return null;
            }

            // Rewinds so decoding starts at the first stored run-length byte.
            objectData.c(0);
            int[] argbBitmapData = new int[width * height];
            int argbBitmapOffset = 0;

            // Pixels left unfilled when the data runs out stay 0, i.e. transparent.
            while (argbBitmapOffset < argbBitmapData.length && objectData.b() > 0) {
                int currentByte = objectData.g();
                // A nonzero byte is one pixel of that palette index.
                if (currentByte != 0) {
                    argbBitmapData[argbBitmapOffset++] = colors[currentByte];
                } else {
                    currentByte = objectData.g();
                    // Two zero bytes end a line. Rows are not padded, so decoding continues with
                    // the next pixel.
                    if (currentByte == 0) {
                        continue;
                    }
                    // Bit 0x40 selects a 14-bit run length from the low 6 bits plus the next byte.
                    // Bit 0x80 means a palette index follows; otherwise the run is transparent.
                    // For example, 0x00 0x45 0x10 is 1296 transparent pixels.
                    int runLength = (currentByte & 0x40) == 0
                            ? currentByte & 0x3F
                            : ((currentByte & 0x3F) << 8) | objectData.g();
                    int color = (currentByte & 0x80) == 0 ? 0 : colors[objectData.g()];
                    // Runs are cut at the end of the pixel array rather than overflowing it.
                    runLength = Math.min(runLength, argbBitmapData.length - argbBitmapOffset);
                    Arrays.fill(argbBitmapData, argbBitmapOffset, argbBitmapOffset + runLength, color);
                    argbBitmapOffset += runLength;
                }
            }

            // Position and size are passed as fractions of the video frame. For example, windowX
            // 480 on a 1920-wide video gives 0.25.
            Bitmap bitmap = Bitmap.createBitmap(argbBitmapData, width, height, Bitmap.Config.ARGB_8888);
            // Build the bitmapFrame.
            return new a_2(bitmap,
                    (float) windowX / videoWidth,
                    0,
                    (float) windowY / videoHeight,
                    0,
                    (float) width / videoWidth,
                    (float) height / videoHeight);
        }

        /**
         * Clears every field, so buildBitmap returns null until a new presentation, palette and
         * object arrive.
         */
        public void reset() {
            videoWidth = 0;
            videoHeight = 0;
            windowX = 0;
            windowY = 0;
            objectWidth = 0;
            objectHeight = 0;
            objectData.a(0);
            colorsSet = false;
        }
    }

}
