/*
 * Decodes one PGS subtitle sample into bitmap cues for ExoPlayer. decode walks the sample segment
 * by segment, and readSegment passes each one to a PgsFrameBuilder. The builder collects the
 * presentation size and window position, a palette and run-length object data. On an
 * end-of-display segment it turns them into a positioned bitmap Cue. It is reset at the start of
 * each sample and after each end-of-display segment, so nothing carries over between displays.
 */
package pgs;

import android.graphics.Bitmap;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.SimpleSubtitleDecoder;
import com.google.android.exoplayer2.text.Subtitle;

import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class PgsDecoder extends SimpleSubtitleDecoder {

    /**
     * Segment type codes read from the first byte of each segment header. readSegment skips
     * segments of any other type.
     */
    private static final int PGS_SEGMENT_TYPE_PALETTE = 20;
    private static final int PGS_SEGMENT_TYPE_BITMAP = 21;
    private static final int PGS_SEGMENT_TYPE_PRESENTATION = 22;
    private static final int PGS_SEGMENT_TYPE_END_DISPLAY = 128;

    private final ParsableByteArray buffer;
    private final PgsFrameBuilder frameBuilder;

    public PgsDecoder() {
        super("PgsDecoder");
        buffer = new ParsableByteArray();
        frameBuilder = new PgsFrameBuilder();
    }

    @Override
    protected Subtitle decode(byte[] data, int size, boolean reset) {
        // Builder state is cleared for each sample, so all parts of a display must arrive within
        // one sample.
        buffer.reset(data, size);
        frameBuilder.reset();
        List<Cue> cues = new ArrayList<>();
        // Three bytes is one segment header: a type byte and a two-byte size.
        while (buffer.bytesLeft() >= 3) {
            Cue textCue = readSegment(buffer, frameBuilder);
            if (textCue != null) {
                cues.add(textCue);
            }
        }
        // Every cue built from this sample is returned together, and PgsCueList shows them at all
        // times.
        return new PgsCueList(Collections.unmodifiableList(cues));
    }

    /**
     * Consumes a complete segment from the data accessed by {@code buffer}. On an end-of-display
     * segment the frame builder tries to build a {@link Cue} and is then reset.
     *
     * <p>The buffer's position is set to the start of the next segment, or to its limit if the
     * segment is incomplete.
     *
     * @param buffer        The buffer to read data from.
     * @param frameBuilder  The frame builder to pass the segment data to.
     * @return The display frame, or null if the segment is not an end-of-display segment or the
     *         frame is incomplete.
     */
    private static Cue readSegment(ParsableByteArray buffer, PgsFrameBuilder frameBuilder) {
        // startOffset holds the buffer's limit, the end of the sample. A segment whose declared
        // size runs past it is treated as incomplete.
        int startOffset = buffer.limit();
        int segmentType = buffer.readUnsignedByte();
        int segmentSize = buffer.readUnsignedShort();
        int nextOffset = buffer.getPosition() + segmentSize;
        // Moving to the limit leaves no bytes, which ends the loop in decode. A declared size of
        // 100 with only 40 bytes left, for example, discards that tail.
        if (nextOffset > startOffset) {
            buffer.setPosition(startOffset);
            return null;
        }
        Cue textCue = null;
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
                textCue = frameBuilder.buildBitmap();
                frameBuilder.reset();
                break;
            default:
        }

        // Ensure we call setPosition even if we don't process the segment.
        buffer.setPosition(nextOffset);
        return textCue;
    }

    /**
     * Gathers one display's parts between resets. buildBitmap needs presentation, palette and
     * object segments to have arrived.
     */
    private static final class PgsFrameBuilder {

        private int videoWidth;
        private int videoHeight;

        private int windowX;
        private int windowY;

        private final ParsableByteArray objectData;
        private int objectWidth;
        private int objectHeight;

        private final int[] colors;
        private boolean colorsSet;

        public PgsFrameBuilder() {
            objectData = new ParsableByteArray();
            // 256 entries cover every palette index a single byte can select.
            colors  = new int[256];
        }

        private void loadPalette(ParsableByteArray buffer, int length) {
            // A valid length is 2 header bytes plus 5 bytes per entry. A length of 12 passes and
            // gives 12 / 5 = 2 entries, while 13 is ignored.
            if (length % 5 != 2) {
                return;
            }

            buffer.skipBytes(2);
            // Indices absent from this palette stay 0, fully transparent.
            Arrays.fill(colors, 0);
            int colorEntryCount = length / 5;
            for (int i = 0; i < colorEntryCount; ++i) {
                int index = buffer.readUnsignedByte();
                int y = buffer.readUnsignedByte();
                int cr = buffer.readUnsignedByte();
                int cb = buffer.readUnsignedByte();
                int a = buffer.readUnsignedByte();
                // Converts Y, Cr and Cb to RGB with the standard YCbCr coefficients, clamps each
                // channel to 0..255 and puts the entry's alpha in the top byte. For example, Y=128
                // with Cr=Cb=128 gives grey 128,128,128.
                double y1 = y;
                double cr1 = cr - 128;
                double cb1 = cb - 128;
                colors[index] = (a << 24)
                        | (Util.constrainValue((int) (y1 + (1.402 * cr1)), 0, 255) << 16)
                        | (Util.constrainValue((int) (y1 - (0.34414 * cb1) - (0.71414 * cr1)), 0, 255) << 8)
                        | Util.constrainValue((int) (y1 + (1.772 * cb1)), 0, 255);
            }
            colorsSet = true;
        }

        private void appendObjectData(ParsableByteArray buffer, int length) {
            // A fragment needs 4 header bytes: 3 skipped bytes, then a flags byte whose bit 0x80
            // marks a fragment that also carries the object's data length and dimensions.
            if (length < 4) {
                return;
            }
            buffer.skipBytes(3);
            boolean lastInSequenceFlag = (buffer.readUnsignedByte() & 0x80) != 0;
            int dataLength = length - 4;
            if (lastInSequenceFlag) {
                // That part adds 7 bytes: a 24-bit data length plus a two-byte width and a
                // two-byte height. The stored length counts the 4 size bytes, so a value of 1004
                // sizes objectData for 1000 bytes of pixel data.
                if (dataLength < 7) {
                    return;
                }
                int sequenceDataLength = buffer.readUnsignedInt24();
                if (sequenceDataLength < 4) {
                    return;
                }
                objectWidth = buffer.readUnsignedShort();
                objectHeight = buffer.readUnsignedShort();
                objectData.reset(sequenceDataLength - 4);
                dataLength -= 7;
            }
            // Copies only up to the room left in objectData. Excess bytes stay unread, and
            // readSegment skips them when it moves to the next segment. A fragment that comes
            // before any sizing header finds no room and adds nothing.
            int position = objectData.getPosition();
            int limit = objectData.limit();
            if (position < limit && dataLength > 0) {
                int bytesToRead = Math.min(dataLength, limit - position);
                buffer.readBytes(objectData.getData(), position, bytesToRead);
                objectData.setPosition(position + bytesToRead);
            }
        }

        private void readPresentation(ParsableByteArray buffer, int length) {
            // 19 bytes covers width and height, 11 skipped bytes, then the window's x and y.
            if (length < 19) {
                return;
            }
            videoWidth = buffer.readUnsignedShort();
            videoHeight = buffer.readUnsignedShort();
            buffer.skipBytes(11);
            windowX = buffer.readUnsignedShort();
            windowY = buffer.readUnsignedShort();
        }

        public Cue buildBitmap() {
            int width = objectWidth;
            int height = objectHeight;
            // A cue is built only when the video size, the object size, a palette and a completely
            // filled object buffer are all present. A partly received object gives null.
            if (videoWidth == 0 || videoHeight == 0
                    || width == 0 || height == 0
                    || objectData.limit() == 0 || objectData.getPosition() != objectData.limit()
                    || !colorsSet) {
                return null;
            }
            // Width and height can each reach 65535, so their product can exceed the largest int
            // array size; 65535 * 65535 is about 4.29 billion.
            if ((long) width * height > Integer.MAX_VALUE) {
                return null;
            }

            // Rewinds the filled buffer so it can be decoded from the start.
            objectData.setPosition(0);
            int[] argbBitmapData = new int[width * height];
            int argbBitmapOffset = 0;

            while (argbBitmapOffset < argbBitmapData.length && objectData.bytesLeft() > 0) {
                int currentByte = objectData.readUnsignedByte();
                // A nonzero byte is one pixel of that palette colour; a zero starts an escape
                // code.
                if (currentByte != 0) {
                    argbBitmapData[argbBitmapOffset++] = colors[currentByte];
                } else {
                    currentByte = objectData.readUnsignedByte();
                    // A second zero is passed over without padding, since pixels are written one
                    // after another into a single array.
                    if (currentByte == 0) {
                        continue;
                    }
                    // Bit 0x40 selects a 14-bit run length that uses the next byte. Bit 0x80 takes
                    // the colour from a following index byte; otherwise the run is transparent.
                    // For example, 00 C1 05 07 fills 261 pixels, (1 << 8) | 5, with colors[7].
                    int runLength = (currentByte & 0x40) == 0
                            ? currentByte & 0x3F
                            : ((currentByte & 0x3F) << 8) | objectData.readUnsignedByte();
                    int color = (currentByte & 0x80) == 0 ? 0 : colors[objectData.readUnsignedByte()];
                    // Runs are clipped to the pixels left, so a long run stops at the end of the
                    // bitmap.
                    runLength = Math.min(runLength, argbBitmapData.length - argbBitmapOffset);
                    Arrays.fill(argbBitmapData, argbBitmapOffset, argbBitmapOffset + runLength, color);
                    argbBitmapOffset += runLength;
                }
            }

            // The cue is placed in fractions of the video size. windowX 480 in a 1920-wide video
            // gives position 0.25, and the bitmap's width and height are scaled the same way.
            Bitmap bitmap = Bitmap.createBitmap(argbBitmapData, width, height, Bitmap.Config.ARGB_8888);
            // Build the bitmapFrame.
            return new Cue.Builder().setBitmap(bitmap)
                    .setPosition((float) windowX / videoWidth)
                    .setPositionAnchor(Cue.ANCHOR_TYPE_START)
                    .setLine((float) windowY / videoHeight, Cue.LINE_TYPE_FRACTION)
                    .setLineAnchor(Cue.ANCHOR_TYPE_START)
                    .setSize((float) width / videoWidth)
                    .setBitmapHeight((float) height / videoHeight).build();
        }

        /**
         * Zeroing the sizes and marking the palette unset makes buildBitmap return null until new
         * segments arrive. The colour entries themselves are cleared by the next loadPalette.
         */
        public void reset() {
            videoWidth = 0;
            videoHeight = 0;
            windowX = 0;
            windowY = 0;
            objectWidth = 0;
            objectHeight = 0;
            objectData.reset(0);
            colorsSet = false;
        }
    }

}
