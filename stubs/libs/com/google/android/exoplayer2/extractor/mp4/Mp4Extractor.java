/*
 * Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2:exoplayer-*), which no registry serves.
 * Only the members the app calls; "playing" means a state and a position that advance in time,
 * no decoding. See stubs/libs/com/google/android/exoplayer2/SimpleExoPlayer.java.
 */
package com.google.android.exoplayer2.extractor.mp4;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;

/** Reads an MP4/MOV header: the movie duration (mvhd) and the first video track (tkhd, stsd). */
public final class Mp4Extractor implements Extractor {

    public static final ExtractorsFactory FACTORY = () -> new Extractor[]{new Mp4Extractor()};

    private static final String[] TOP_LEVEL = {"ftyp", "moov", "mdat", "free", "skip", "wide", "pnot"};

    /**
     * Returns true once moov is parsed and reads no samples, while ExoPlayer's Mp4Extractor
     * outputs track samples and a seek map.
     */
    @Override
    public boolean read(InputStream stream, ExtractorOutput output) throws IOException {
        DataInputStream input = new DataInputStream(stream);
        boolean first = true;
        while (true) {
            long size;
            String type;
            try {
                size = input.readInt() & 0xFFFFFFFFL;
                type = fourCc(input.readInt());
            } catch (EOFException e) {
                if (first) return false;
                throw new ParserException("moov atom not found");
            }
            // The file is accepted on its first atom type alone, while ExoPlayer's sniffer also
            // requires an ftyp atom with a compatible brand.
            if (first && !isTopLevel(type)) return false;
            first = false;
            long header = 8;
            if (size == 1) {
                size = input.readLong();
                header = 16;
            }
            if ("moov".equals(type)) {
                if (size == 0 || size - header > Integer.MAX_VALUE) throw new ParserException("moov atom too large");
                byte[] moov = new byte[(int) (size - header)];
                input.readFully(moov);
                parseMoov(ByteBuffer.wrap(moov), output);
                return true;
            }
            // A size-0 atom ends the search with an error here, while ExoPlayer's Mp4Extractor
            // reads it as running to the end of the file.
            if (size == 0) throw new ParserException("moov atom not found");
            skipFully(input, size - header);
        }
    }

    private static void parseMoov(ByteBuffer moov, ExtractorOutput output) throws ParserException {
        boolean videoFound = false;
        while (moov.remaining() >= 8) {
            int start = moov.position();
            int size = moov.getInt();
            String type = fourCc(moov.getInt());
            if (size < 8 || start + size > moov.limit()) throw new ParserException("bad atom size in moov");
            ByteBuffer body = slice(moov, start + 8, start + size);
            if ("mvhd".equals(type)) {
                output.durationUs(readMovieDurationUs(body));
            } else if ("trak".equals(type) && !videoFound) {
                Format format = readVideoTrack(body);
                if (format != null) {
                    output.format(format);
                    videoFound = true;
                }
            }
            moov.position(start + size);
        }
    }

    private static long readMovieDurationUs(ByteBuffer mvhd) {
        int version = mvhd.get(0) & 0xFF;
        long timescale;
        long duration;
        if (version == 1) {
            timescale = mvhd.getInt(4 + 16) & 0xFFFFFFFFL;
            duration = mvhd.getLong(4 + 20);
            if (duration == -1) return C.TIME_UNSET;
        } else {
            timescale = mvhd.getInt(4 + 8) & 0xFFFFFFFFL;
            duration = mvhd.getInt(4 + 12) & 0xFFFFFFFFL;
            if (duration == 0xFFFFFFFFL) return C.TIME_UNSET;
        }
        return timescale == 0 ? C.TIME_UNSET : duration * C.MICROS_PER_SECOND / timescale;
    }

    /** The track's size from tkhd and its sample type from stsd, when its handler is "vide". */
    private static Format readVideoTrack(ByteBuffer trak) {
        int width = 0;
        int height = 0;
        String handler = null;
        String codec = null;
        ArrayDeque<ByteBuffer> queue = new ArrayDeque<>();
        queue.add(trak);
        while (!queue.isEmpty()) {
            ByteBuffer box = queue.poll();
            while (box.remaining() >= 8) {
                int start = box.position();
                int size = box.getInt();
                String type = fourCc(box.getInt());
                if (size < 8 || start + size > box.limit()) return null;
                ByteBuffer body = slice(box, start + 8, start + size);
                switch (type) {
                    case "mdia":
                    case "minf":
                    case "stbl":
                        queue.add(body);
                        break;
                    case "tkhd": {
                        int version = body.get(0) & 0xFF;
                        int offset = version == 1 ? 4 + 32 + 52 : 4 + 20 + 52;
                        if (body.limit() >= offset + 8) {
                            width = body.getInt(offset) >>> 16;
                            height = body.getInt(offset + 4) >>> 16;
                        }
                        break;
                    }
                    case "hdlr":
                        if (body.limit() >= 12) handler = fourCc(body.getInt(8));
                        break;
                    case "stsd":
                        if (body.limit() >= 16) codec = fourCc(body.getInt(12));
                        break;
                    default:
                        break;
                }
                box.position(start + size);
            }
        }
        if (!"vide".equals(handler)) return null;
        // The frame rate is fixed at 1 here, while ExoPlayer's extractor derives it from the
        // track's sample count and duration.
        return Format.createVideoSampleFormat(mimeTypeOf(codec), width, height, 1f);
    }

    private static String mimeTypeOf(String codec) {
        if (codec == null) return null;
        switch (codec) {
            case "avc1":
            case "avc3":
                return "video/avc";
            case "hvc1":
            case "hev1":
                return "video/hevc";
            case "vp09":
                return "video/x-vnd.on2.vp9";
            case "mp4v":
                return "video/mp4v-es";
            default:
                return "video/" + codec;
        }
    }

    private static ByteBuffer slice(ByteBuffer buffer, int from, int to) {
        ByteBuffer copy = buffer.duplicate();
        copy.position(from);
        copy.limit(to);
        return copy.slice();
    }

    private static boolean isTopLevel(String type) {
        for (String t : TOP_LEVEL) if (t.equals(type)) return true;
        return false;
    }

    private static String fourCc(int value) {
        return new String(new char[]{(char) ((value >> 24) & 0xFF), (char) ((value >> 16) & 0xFF),
                (char) ((value >> 8) & 0xFF), (char) (value & 0xFF)});
    }

    private static void skipFully(DataInputStream input, long bytes) throws IOException {
        while (bytes > 0) {
            long skipped = input.skip(bytes);
            if (skipped <= 0) {
                if (input.read() < 0) throw new ParserException("moov atom not found");
                skipped = 1;
            }
            bytes -= skipped;
        }
    }
}
