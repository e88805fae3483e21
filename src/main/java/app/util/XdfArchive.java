/*
 * Loads game resources by name, either from loose files under a directory or from one packed .xdf
 * archive, with the mode chosen once at construction. In archive mode each request reopens the
 * archive and parses its index of name hashes, offsets and type bytes on first use. It then skips
 * forward to the wanted entries and rebuilds WAV, MIDI and PNG data from compact stored forms that
 * leave out fixed headers and chunk tags. Multi-name requests are sorted by entry position, so the
 * stream only ever moves forward. Results come back as ResourceLoader objects, and failures print
 * a stack trace and yield null.
 */
package app.util;

import app.graphics.GameCanvasBase;
import java.io.DataInputStream;
import java.io.IOException;

public class XdfArchive {
    /**
     * Holds the archive path, with .xdf appended when the name had no dot, or in loose-file mode
     * the directory prefix left after cutting the name at its first dot.
     */
    private String        basePath;
    /**
     * Set once the index has been parsed; later opens reuse hashes, offsets and types and only
     * skip past the index.
     */
    private boolean       headerRead;
    /**
     * Stream for the current request; closeStream nulls it so the next openIndex starts again from
     * byte 0.
     */
    private DataInputStream stream;
    private boolean       xdfMode;
    private short           entryCount;
    /**
     * hashes, offsets and types are parallel arrays of entryCount rows, one per entry in file
     * order; a row number is the entry index used everywhere else.
     */
    private int[]           hashes;
    private int[]           offsets;
    private byte[]          types;
    /**
     * Read from the archive header; when set, requested .png names are looked up under their .mpf
     * form.
     */
    private boolean       mapNames;

    /**
     * Read only by the constructor, so changing it leaves instances already built in their mode.
     */
    private static boolean xdfForced;

    /**
     * Written at the start of every rebuilt PNG, because the stored forms omit it.
     */
    private static final byte[] PNG_SIG = { -119, 80, 78, 71, 13, 10, 26, 10 };
    /**
     * A complete terminating chunk (length, tag and CRC), copied as is after the last IDAT.
     */
    private static final byte[] IEND    = { 0, 0, 0, 0, 'I', 'E', 'N', 'D', -82, 66, 96, -126 };
    private static final byte[] MIDI_HDR = { 0, 0, 0, 6 };
    /**
     * Chunk tags are reinserted on rebuild because the archive stores only lengths, payloads and
     * CRCs.
     */
    private static final byte[] IHDR_T = "IHDR".getBytes();
    private static final byte[] PLTE_T = "PLTE".getBytes();
    private static final byte[] TRNS_T = "tRNS".getBytes();
    private static final byte[] IDAT_T = "IDAT".getBytes();
    private static final byte[] IEND_T = "IEND".getBytes();
    private static final byte[] RIFF_T = { 'R', 'I', 'F', 'F' };
    private static final byte[] WAVE_T = { 'W', 'A', 'V', 'E' };
    private static final byte[] FMT_T  = { 'f', 'm', 't', ' ' };
    private static final byte[] MTHD_T = { 'M', 'T', 'h', 'd' };

    public XdfArchive(String basePath) {
        this(basePath, false);
    }

    /**
     * Without the flag or xdfForced, "sound.xdf" becomes "sound", the directory that names are
     * later appended to; in archive mode "sound" becomes "sound.xdf" and "sound.xdf" is kept.
     */
    private XdfArchive(String basePath, boolean mustBeXdf) {
        if (xdfForced) {
            mustBeXdf = true;
        }

        if (mustBeXdf) {
            int dot = basePath.indexOf('.');
            if (dot == -1) {
                this.basePath = new StringBuffer().append(basePath).append(".xdf").toString();
            } else {
                this.basePath = basePath;
            }
        } else {
            int dot = basePath.indexOf('.');
            this.basePath = (dot == -1) ? basePath : basePath.substring(0, dot);
        }
        this.xdfMode = mustBeXdf;
    }

    /**
     * Returns null when the archive has no entry for the name or when any exception is raised; the
     * exception is printed, not rethrown.
     */
    public ResourceLoader getResource(String name) {
        ResourceLoader result = null;
        try {
            if (isXdfMode()) {
                if (openIndex()) {
                    // The name is hashed after the optional .png to .mpf mapping, so the archive
                    // must hold the entry under the mapped name.
                    result = loadEntry(mapNames ? mapPngName(name) : name);
                }
                // An exception before this point leaves the stream open until the next
                // openIndex closes it.
                closeStream();
            } else {
                result = readFile(resolvePath(name));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Results line up with names by position; a name with no archive entry leaves null in its
     * slot, and any exception makes the whole result null.
     */
    public ResourceLoader[] getResources(String[] names) {
        ResourceLoader[] results = null;
        try {
            if (isXdfMode()) {
                if (openIndex()) {
                    results = loadEntries(mapNames ? mapPngNames(names) : names);
                }
                closeStream();
            } else {
                int count = names.length;
                String[] paths = new String[count];
                for (int i = 0; i < count; i++) {
                    paths[i] = resolvePath(names[i]);
                }
                // One unreadable file throws out of readFiles, so the whole call returns null.
                results = readFiles(paths);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    // PNG reconstruction

    static int findPlteOffset(byte[] png) {
        // Walks chunks from just past the signature, reading each type four bytes after a chunk's
        // start. It returns the PLTE chunk's start (its length field), or -1 once IEND comes
        // first. Each step advances by 12 plus the data length: an IHDR of length 13 at offset 8
        // moves the walk to 33.
        int offset = PNG_SIG.length;
        int chunkIdx = 0;
        byte[] chunkType = new byte[4];
        while (true) {
            System.arraycopy(png, offset + 4, chunkType, chunkIdx, chunkType.length);
            if (Utils.bytesEqual(chunkType, PLTE_T)) {
                return offset;
            }
            if (Utils.bytesEqual(chunkType, IEND_T)) {
                return -1;
            }
            offset = offset + 4 + 4 + readIntBE(png, offset) + 4;
        }
    }

    /**
     * The palette overwrites the PLTE chunk from its length field on, so it must be a whole chunk
     * of the same size; with no PLTE the image is left unchanged.
     */
    static void replacePalette(byte[] png, byte[] palette) {
        int plteOffset = findPlteOffset(png);
        if (plteOffset != -1) {
            System.arraycopy(palette, 0, png, plteOffset, palette.length);
        }
    }

    /**
     * Stored form: total size, IDAT count, a flag byte (bit 0 PLTE, bit 1 tRNS), IHDR data plus
     * CRC, then for each chunk its length followed by data and CRC. For one 100-byte IDAT and no
     * palette the total is 8 + 25 + 112 + 12 = 157.
     */
    static byte[] readPng(DataInputStream stream, byte[] palette) throws IOException {
        byte[] png = new byte[stream.readInt()];
        short idatCount = stream.readShort();
        byte flags = stream.readByte();
        boolean hasPlte = (flags & 1) != 0;
        boolean hasTrns = (flags & 2) != 0;
        int off = 0;
        writeBytes(png, off, PNG_SIG);
        off += PNG_SIG.length;
        writeIntBE(png, off, 13);
        off += 4;
        writeBytes(png, off, IHDR_T);
        off += 4;
        // IHDR always has 13 data bytes, so only its data and CRC come from the stream.
        stream.readFully(png, off, 13 + 4);
        off += 13 + 4;
        if (hasPlte) {
            int plteOff = off;
            int len = stream.readInt();
            writeIntBE(png, off, len);
            off += 4;
            writeBytes(png, off, PLTE_T);
            off += 4;
            stream.readFully(png, off, len + 4);
            off += len + 4;
            // The stored palette is read first so the stream stays aligned, then overwritten by
            // the caller's.
            if (palette != null) {
                System.arraycopy(palette, 0, png, plteOff, palette.length);
            }
        }
        if (hasTrns) {
            int len = stream.readInt();
            writeIntBE(png, off, len);
            off += 4;
            writeBytes(png, off, TRNS_T);
            off += 4;
            stream.readFully(png, off, len + 4);
            off += len + 4;
        }
        for (int i = 0; i < idatCount; i++) {
            int len = stream.readInt();
            writeIntBE(png, off, len);
            off += 4;
            writeBytes(png, off, IDAT_T);
            off += 4;
            stream.readFully(png, off, len + 4);
            off += len + 4;
        }
        // The array was sized from the stored total, so off must land exactly 12 bytes before its
        // end here.
        writeBytes(png, off, IEND);
        return png;
    }

    /**
     * A positive frame count is followed by a header shared by all frames: five IHDR bytes after
     * width and height, a flag byte, and optional PLTE and tRNS chunks. Each frame then supplies
     * its own size, dimensions, IHDR CRC and IDATs through assemblePng. With zero frames nothing
     * more is read.
     */
    static byte[][] readPngFrames(DataInputStream stream, byte[] palette) throws IOException {
        short frameCount = stream.readShort();
        byte[][] frames = new byte[frameCount][];
        byte[] ihdrTemplate = null;
        byte[] plteBuffer = null;
        byte[] trnsBuffer = null;
        if (frameCount > 0) {
            if (ihdrTemplate == null) {
                // Bytes 8 to 15 receive each frame's width and height, and the last four receive
                // its IHDR CRC, inside assemblePng.
                ihdrTemplate = new byte[8 + 13 + 4];
                writeIntBE(ihdrTemplate, 0, 13);
                writeBytes(ihdrTemplate, 4, IHDR_T);
                stream.read(ihdrTemplate, 16, 5);
            }
            byte flags = stream.readByte();
            boolean hasPlte = (flags & 1) != 0;
            boolean hasTrns = (flags & 2) != 0;
            if (hasPlte) {
                int len = stream.readInt();
                // Holds a whole chunk: 4 length, 4 tag, len data, 4 CRC.
                byte[] buf = new byte[4 + len + 4 + 4];
                writeIntBE(buf, 0, len);
                writeBytes(buf, 4, PLTE_T);
                stream.read(buf, 8, len + 4);
                // A caller palette replaces the stored chunk, but the stored one is still read to
                // keep the stream aligned.
                plteBuffer = (palette != null) ? palette : buf;
            }
            if (hasTrns) {
                int len = stream.readInt();
                byte[] buf = new byte[4 + len + 4 + 4];
                writeIntBE(buf, 0, len);
                writeBytes(buf, 4, TRNS_T);
                stream.read(buf, 8, len + 4);
                trnsBuffer = buf;
            }
        }
        for (int i = 0; i < frameCount; i++) {
            frames[i] = assemblePng(stream, ihdrTemplate, plteBuffer, trnsBuffer);
        }
        return frames;
    }

    /**
     * The shared ihdr is rewritten in place for each frame before it is copied, so each result
     * holds that frame's values. A size word of 0x00400020 gives width 64 and height 32.
     */
    private static byte[] assemblePng(DataInputStream stream, byte[] ihdr,
            byte[] plte, byte[] trns) throws IOException {
        byte[] png = new byte[stream.readInt()];
        int off = 0;
        writeBytes(png, off, PNG_SIG);
        off += PNG_SIG.length;
        if (ihdr != null) {
            int frameSize = stream.readInt();
            int width  = frameSize >>> 16;
            int height = frameSize &  0xffff;
            writeIntBE(ihdr, 8, width);
            writeIntBE(ihdr, 12, height);
            // Each frame carries its own IHDR CRC, because width and height are part of the data
            // it covers.
            stream.readFully(ihdr, ihdr.length - 4, 4);
            writeBytes(png, off, ihdr);
            off += ihdr.length;
        }
        if (plte != null) {
            writeBytes(png, off, plte);
            off += plte.length;
        }
        if (trns != null) {
            writeBytes(png, off, trns);
            off += trns.length;
        }
        short count = stream.readShort();
        for (int i = 0; i < count; i++) {
            int len = stream.readInt();
            writeIntBE(png, off, len);
            off += 4;
            writeBytes(png, off, IDAT_T);
            off += 4;
            stream.readFully(png, off, len + 4);
            off += len + 4;
        }
        writeBytes(png, off, IEND);
        return png;
    }

    // WAV / MIDI / raw reconstruction

    private static byte[] readWav(DataInputStream stream) throws IOException {
        // Stored form: total file size, then every byte from offset 16 on, starting at the fmt
        // chunk length; the tags and the RIFF size are rebuilt.
        int fileSize = stream.readInt();
        byte[] wav = new byte[fileSize];
        writeBytes(wav, 0, RIFF_T);
        // The RIFF size excludes the 8-byte RIFF header and, like every RIFF field, is
        // little-endian.
        for (int i = 0; i < 4; i++) {
            // For a 1044-byte file the RIFF size 1036 is written as 0C 04 00 00.
            wav[4 + i] = (byte) ((fileSize - 8) >>> (8 * i));
        }
        writeBytes(wav, 8, WAVE_T);
        writeBytes(wav, 12, FMT_T);
        stream.readFully(wav, 16, fileSize - 16);
        return wav;
    }

    /**
     * Stored form: total size, then the bytes after the fixed eight-byte MThd header, starting at
     * the format field.
     */
    private static byte[] readMidi(DataInputStream stream) throws IOException {
        int fileSize = stream.readInt();
        byte[] midi = new byte[fileSize];
        writeBytes(midi, 0, MTHD_T);
        writeBytes(midi, 4, MIDI_HDR);
        stream.readFully(midi, 8, fileSize - 8);
        return midi;
    }

    /**
     * Any other entry is a big-endian length followed by that many raw bytes, returned unchanged.
     */
    private static byte[] readLengthPrefixed(DataInputStream stream) throws IOException {
        byte[] data = new byte[stream.readInt()];
        stream.readFully(data);
        return data;
    }

    // Low-level helpers

    private static void writeIntBE(byte[] buf, int offset, int value) {
        // Writes big-endian, the byte order DataInputStream.readInt reads; a value of 13 gives 00
        // 00 00 0D.
        buf[offset]     = (byte) ((value >>> 24) & 0xff);
        buf[offset + 1] = (byte) ((value >>> 16) & 0xff);
        buf[offset + 2] = (byte) ((value >>>  8) & 0xff);
        buf[offset + 3] = (byte) ( value         & 0xff);
    }

    private static int readIntBE(byte[] buf, int offset) {
        // Masking with 0xff stops sign extension, so a byte of -1 contributes 0xff rather than all
        // ones.
        return ((buf[offset    ] & 0xff) << 24)
             | ((buf[offset + 1] & 0xff) << 16)
             | ((buf[offset + 2] & 0xff) <<  8)
             |  (buf[offset + 3] & 0xff);
    }

    private static void writeBytes(byte[] dest, int offset, byte[] src) {
        System.arraycopy(src, 0, dest, offset, src.length);
    }

    // Archive internals

    private boolean isXdfMode() {
        return xdfMode;
    }

    private boolean openIndex() throws Exception {
        // Each request starts from a fresh stream at byte 0, because entries are reached only by
        // skipping forward.
        closeStream();
        stream = new DataInputStream(GameCanvasBase.loadResource(basePath));
        if (!headerRead) {
            headerRead = readIndex();
            return headerRead;
        } else {
            // Skips to offsets[0], the start of entry 0; on the first open no skip happens, and
            // entry 0 is taken to follow the index directly.
            stream.skip(offsets[0]);
            return true;
        }
    }

    private void closeStream() throws Exception {
        if (stream != null) {
            stream.close();
            stream = null;
        }
    }

    /**
     * Header layout: the UTF string XDF, a version short (336), the entry count, the mapNames flag
     * and a discarded int. Each entry then has a hash, an offset and a type byte. A bad tag or
     * version throws; otherwise the method returns true.
     */
    private boolean readIndex() throws Exception {
        String header = stream.readUTF();
        if (!header.equals("XDF")) {
            throw new Exception(new StringBuffer().append("Invalid XDF format: ").append(header).toString());
        }
        short ver = stream.readShort();
        if (ver != 336) {
            throw new Exception(new StringBuffer().append("Invalid XDF version: ").append(ver).toString());
        }
        entryCount = stream.readShort();
        mapNames = stream.readBoolean();
        stream.readInt();
        hashes  = new int[entryCount];
        offsets = new int[entryCount];
        types   = new byte[entryCount];
        for (int i = 0; i < entryCount; i++) {
            hashes[i]  = stream.readInt();
            offsets[i] = stream.readInt();
            types[i]   = stream.readByte();
        }
        return true;
    }

    /**
     * Assumes the stream is at entry 0, so skipping offsets[idx] - offsets[0] bytes lands on the
     * entry; a name with no entry returns null without reading.
     */
    private ResourceLoader loadEntry(String name) throws Exception {
        ResourceLoader result = null;
        int hash = hashName(name);
        int idx  = findIndex(hash);
        if (idx != -1) {
            skipEntries(0, idx);
            byte[] data = readEntryData(idx);
            result = new ResourceLoader(data, types[idx]);
        }
        return result;
    }

    private ResourceLoader[] loadEntries(String[] names) throws Exception {
        int count = names.length;
        ResourceLoader[] results = new ResourceLoader[count];
        // Each row pairs the caller's position (column 0) with the entry index (column 1), so
        // results can be put back in request order after sorting.
        int[][] indexed = new int[count][2];
        for (int i = 0; i < count; i++) {
            int hash = hashName(names[i]);
            indexed[i][1] = findIndex(hash);
            indexed[i][0] = i;
        }
        // The loop relies on ascending entry order; rows holding -1 come first and are passed
        // over.
        Utils.sortRowsByColumn(indexed, 1, true);
        for (int i = 0; i < count; i++) {
            if (indexed[i][1] != -1) {
                int srcIdx = indexed[i][0];
                if (i > 0 && indexed[i][1] == indexed[i - 1][1]) {
                    // The same entry asked for again: the stream is already past it, so the
                    // loader read for the first request serves this one too.
                    results[srcIdx] = results[indexed[i - 1][0]];
                    continue;
                }
                // After entry k is read the stream sits at entry k+1, hence the +1; a previous -1
                // gives 0, the position after openIndex. Example: indices 5, -1, 2 sort to -1, 2,
                // 5, so entry 2 is reached by skipping offsets[2] - offsets[0] and entry 5 by
                // offsets[5] - offsets[3].
                int skipFrom = (i == 0) ? 0 : indexed[i - 1][1] + 1;
                int skipTo   = indexed[i][1];
                skipEntries(skipFrom, skipTo);
                byte[] data = readEntryData(skipTo);
                results[srcIdx] = new ResourceLoader(data, types[skipTo]);
            }
        }
        return results;
    }

    private static int hashName(String name) {
        // Uses String.hashCode, so the archive's hashes must be computed the same way, and names
        // with equal hashes resolve to the same entry.
        return name.hashCode();
    }

    private int findIndex(int hash) {
        return Utils.binarySearch(hashes, hash);
    }

    /**
     * Assumes the stream is at entry fromIdx; negative indices count as 0, and a backward or zero
     * move skips nothing.
     */
    private void skipEntries(int fromIdx, int toIdx) throws IOException {
        if (fromIdx < 0) fromIdx = 0;
        if (toIdx   < 0) toIdx   = 0;
        if (toIdx > fromIdx) {
            int toSkip = offsets[toIdx] - offsets[fromIdx];
            stream.skip(toSkip);
        }
    }

    private byte[] readEntryData(int idx) throws IOException {
        byte[] data = null;
        if (idx >= 0) {
            // Type 1 is rebuilt as WAV, 2 as MIDI and 3 as PNG with no palette override; any other
            // type is read as length-prefixed bytes.
            switch (types[idx]) {
                case 1:
                    data = readWav(stream);
                    break;
                case 2:
                    data = readMidi(stream);
                    break;
                case 3:
                    data = readPng(stream, null);
                    break;
                default:
                    data = readLengthPrefixed(stream);
                    break;
            }
        }
        return data;
    }

    // Standalone file I/O

    private ResourceLoader readFile(String path) throws Exception {
        // The type comes only from the path's extension, and the finally closes the stream even
        // when reading fails.
        DataInputStream dis = new DataInputStream(GameCanvasBase.loadResource(path));
        byte type   = extensionType(path);
        byte[] data;
        try {
            data = readRawBytes(dis, type);
        } finally {
            dis.close();
        }
        return new ResourceLoader(data, type);
    }

    private byte[] readRawBytes(DataInputStream dis, byte type) throws IOException {
        // The buffer is sized from available() and filled with readFully, so it expects the whole
        // file to be reported as available.
        byte[] buffer = new byte[dis.available()];
        dis.readFully(buffer);
        return buffer;
    }

    private ResourceLoader[] readFiles(String[] paths) throws Exception {
        int count = paths.length;
        ResourceLoader[] results = new ResourceLoader[count];
        for (int i = 0; i < count; i++) {
            results[i] = readFile(paths[i]);
        }
        return results;
    }

    // Path / extension helpers

    private String resolvePath(String name) {
        // Joins base and name with one slash unless the name already starts with one, so "res/gfx"
        // and "a.png" give "res/gfx/a.png". An empty name throws here, and the caller returns
        // null.
        StringBuffer sb = new StringBuffer(basePath);
        if (name.charAt(0) != '/') {
            sb.append('/');
        }
        sb.append(name);
        return sb.toString();
    }

    private static String mapPngName(String name) {
        String result = name;
        // Cuts at the first .png anywhere in the name, so "title.png" becomes "title.mpf" and any
        // text after .png is dropped.
        int pngIdx = name.indexOf(".png");
        if (pngIdx != -1) {
            String root = name.substring(0, pngIdx);
            result = new StringBuffer().append(root).append(".mpf").toString();
        }
        return result;
    }

    private static String[] mapPngNames(String[] names) {
        int count = names.length;
        String[] mapped = new String[count];
        for (int i = 0; i < count; i++) {
            mapped[i] = mapPngName(names[i]);
        }
        return mapped;
    }

    /**
     * Codes 1, 2 and 3 match the ones readEntryData switches on; an unknown extension yields 0.
     */
    private static byte extensionType(String name) {
        int type = 0;
        if (name.endsWith(".wav")) {
            type = 1;
        } else if (name.endsWith(".mid")) {
            type = 2;
        } else if (name.endsWith(".png")) {
            type = 3;
        } else if (name.endsWith(".xdf")) {
            type = 80;
        } else if (name.endsWith(".lst")) {
            type = 81;
        } else if (name.endsWith(".mpf")) {
            type = 5;
        }
        return (byte) type;
    }

    // When enabled, every instance created afterwards reads from the .xdf archive.
    public static void setXdfForced(boolean enabled) {
        xdfForced = enabled;
    }
}
