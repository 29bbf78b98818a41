import java.io.DataInputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class AppTHQswcw extends MIDlet implements Runnable {

    /**
     * A null message draws nothing, and an empty one fills only the top half. Otherwise the whole
     * area is filled and the text is drawn wrapped to width n, one font height per line, with no
     * clipping to n2.
     */
    public static final void drawText(Graphics g, int n, int n2) {
        if (AppTHQswcw.message != null) {
            if (AppTHQswcw.message.length() > 0) {
                setColor(g, 16711680);
                fillRectIfValid(g, 0, 0, n, n2);
                setColor(g, 15658734);
                int length = AppTHQswcw.message.length();
                Font font = g.getFont();
                int n3 = 0;
                int n5;
                int n4 = n5 = 0;
                int n6 = font.getHeight();
                while (n4 < length) {
                    n3 = measureWrapLength(font, n, AppTHQswcw.message, n4);
                    g.drawSubstring(AppTHQswcw.message, n4, n3, 0, n5++ * n6, 0);
                    n4 += n3;
                }
            }
            else {
                setColor(g, 65280);
                fillRectIfValid(g, 0, 0, n, n2 >> 1);
            }
        }
    }

    /**
     * Returns how many chars from n2 fit on one line: whole words with their trailing space, while
     * the text before the next space is narrower than n. With no space, or a first word that is
     * too wide, the rest of the string is returned. So the result is at least 1 for n2 below the
     * length, and the draw loop always advances.
     */
    private static int measureWrapLength(final Font font, final int n, final String s, final int n2) {
        int length = s.length();
        int n3 = length - n2;
        int n4;
        if ((n4 = s.indexOf(32, n2)) < 0) {
            return n3;
        }
        while (font.substringWidth(s, n2, n4 - n2) < n && n4 < length) {
            n3 = n4 - n2 + 1;
            if ((n4 = s.indexOf(32, n4 + 1)) < 0) {
                n4 = length;
                if (font.substringWidth(s, n2, n4 - n2) < n) {
                    return length - n2;
                }
            }
        }
        return n3;
    }

    /**
     * Stops at 377, the size of stringOffsets, when no later index matches the mask and has an
     * offset.
     */
    private static void skipToNextLoad() {
        ++AppTHQswcw.frameCount;
        while (AppTHQswcw.frameCount < 377 && ((readPackedValue(5, AppTHQswcw.frameCount, 0) & AppTHQswcw.filterMask) == 0 || AppTHQswcw.stringOffsets[AppTHQswcw.frameCount] == 0)) {
            ++AppTHQswcw.frameCount;
        }
    }

    /**
     * Result codes: 0 fits, 2 glyph missing in a type-1 font, 3 bad break, 4 too wide, 5 too tall,
     * 6 too many lines. getKeyMask packs the limit compared with heights and line counts in bits
     * 0-15, and the width limit in bits 16-31.
     */
    private static final int validateLayout(final String s, final int n, final int n2, final int n3, final boolean b, final boolean b2) {
        final long n4 = getKeyMask(n3);
        final int n5 = (int)n4 & 0xFFFF;
        final int n6 = (int)(n4 >> 16) & 0xFFFF;
        if (getFontType(n) == 1 && hasMissingGlyph(s, n)) {
            return 2;
        }
        if (getFontType(n2) == 1 && hasMissingGlyph(s, n2)) {
            return 2;
        }
        if (b) {
            if (!b2) {
                final int breakLines;
                if ((breakLines = breakLines(n6, n5, s, n, n2)) > n5) {
                    return 5;
                }
            }
            final int validateLines;
            if ((validateLines = validateLines(s, n6, n, n2, b2)) != 0) {
                return validateLines;
            }
            // Text holding a {h} tag is measured with font n, other text with n2.
            final int fontHeight = getFontHeight((s.indexOf("{h}") >= 0) ? n : n2);
            if (fontHeight > n5 && n5 > 0) {
                return 5;
            }
        }
        else {
            if (measureText(n2, s) > n6 && n6 > 0) {
                return 4;
            }
            if (getFontHeight(n2) > n5 && n5 > 0) {
                return 5;
            }
        }
        return 0;
    }

    /**
     * Every break but the last must follow a space, hyphen, soft hyphen, zero-width space or '|',
     * else 3. More than 156 lines with b set, or 20 without, gives 6.
     */
    private static final int validateLines(final String s, final int n, final int n2, final int n3, final boolean b) {
        final int length = s.length();
        int i = 0;
        int validateUnicode = -1;
        int n4;
        int lineCount = 0;
        // Tag state carries from one line into the next, starting at -1.
        while (i < length && (n4 = findLineBreak(validateUnicode = resolveTagState(validateUnicode, s, i, n2, n3), n, s, i)) != 0) {
            ++lineCount;
            if ((i += n4) >= length) {
                break;
            }
            final char char1;
            if ((char1 = s.charAt(i - 1)) != ' ' && char1 != '-' && char1 != '\u00ad' && char1 != '\u200b' && char1 != '|') {
                return 3;
            }
        }
        if ((b && lineCount > 156) || (!b && lineCount > 20)) {
            return 6;
        }
        return 0;
    }

    /**
     * Replaces each backslash-u escape with the char of its four hex digits and copies the text
     * between escapes. Each escape needs all four digits, or substring throws. Null gives an empty
     * string.
     */
    public static final String unescapeUnicode(final String s) {
        final StringBuffer sb = new StringBuffer();
        if (s != null) {
            int n = s.indexOf("\\u");
            int n2 = -2;
            for (int length = s.length(); n < length && n >= 0; n = s.indexOf("\\u", n + 1)) {
                if (n > 0) {
                    sb.append(s.substring((n2 >= 0) ? (n2 + 6) : 0, n));
                }
                sb.append(parseHexChar(s.substring(n + 2, n + 6)));
                n2 = n;
            }
            if (n2 > 0) {
                sb.append(s.substring(n2 + 6));
            }
            else if (n2 == -2) {
                sb.append(s);
            }
        }
        return sb.toString();
    }

    public static final String parseHexChar(final String s) {
        // Parsing as a short accepts at most 7FFF; higher values throw NumberFormatException.
        final short short1 = Short.parseShort(s.trim(), 16);
        return String.valueOf((char)short1);
    }

    public static final int signum(final int n) {
        return (n == 0) ? 0 : ((n < 0) ? -1 : 1);
    }

    public static final int abs(final int n) {
        // Integer.MIN_VALUE stays negative because its negation overflows.
        return (n < 0) ? (-n) : n;
    }

    public static final int max(final int n, final int n2) {
        return (n > n2) ? n : n2;
    }

    public static final int min(final int n, final int n2) {
        return (n < n2) ? n : n2;
    }

    public static final int clamp(final int n, final int n2, final int n3) {
        if (n < n2) {
            return n2;
        }
        if (n > n3) {
            return n3;
        }
        return n;
    }

    // Integer square root, consuming two bits of the input per step.
    public static final int isqrt(long n) {
        long n2 = 0L;
        long n3 = 0L;
        for (int i = 0; i < 32; ++i) {
            n2 <<= 1;
            n3 = (n3 << 2) + (n >>> 62);
            n <<= 2;
            if ((n2 << 1) + 1L <= n3) {
                n3 -= (n2 << 1) + 1L;
                ++n2;
            }
        }
        // The root is exact for n below 2^62; isqrt(10) is 3.
        return (int)n2;
    }

    public static final int cosMul(final int n, final int n2) {
        // 128 steps is a quarter turn.
        return sinMul(n + 128, n2);
    }

    // Angle has 512 steps per turn; the table holds a quarter wave in 16.16 fixed point.
    public static final int sinMul(int n, final int n2) {
        n &= 0x1FF;
        long n3 = 0L;
        // The second quadrant reads the table backwards, and the last two negate the first two.
        // Angles 128 and 384 reach index 128, hence 129 entries.
        switch (n >> 7) {
            case 0: {
                n3 = AppTHQswcw.colorTable[n];
                break;
            }
            case 1: {
                n3 = AppTHQswcw.colorTable[256 - n];
                break;
            }
            case 2: {
                n3 = -AppTHQswcw.colorTable[n - 256];
                break;
            }
            case 3: {
                n3 = -AppTHQswcw.colorTable[512 - n];
                break;
            }
        }
        return (int)(n3 * n2 >> 16);
    }

    public static final int randomMod(final int n) {
        return abs(SeededRandom.nextInt()) % n;
    }

    /**
     * Writes n right-aligned in decimal over the whole array with leading zeros, dropping digits
     * that do not fit. Returns the count of significant digits, at least 1. Length 5 and n = 42
     * give "00042" and 2.
     */
    public static final int intToChars(final char[] array, int n) {
        int n2 = 0;
        for (int i = array.length - 1; i >= 0; --i) {
            if (n > 0) {
                ++n2;
            }
            array[i] = (char)(48 + n % 10);
            n /= 10;
        }
        return max(1, n2);
    }

    /**
     * Replaces every "{n}" with s, where the braces hold the number n in at most two digits. 77 is
     * '}' minus '0', and an empty "{}" counts as 0. Scanning resumes after the inserted text, so s
     * is never rescanned.
     */
    public static final void replacePlaceholder(final StringBuffer sb, final int n, final String s) {
        int i = 0;
        while (i < sb.length()) {
            if (sb.charAt(i) == '{') {
                int n2 = 0;
                int j = i + 1;
                while (j < i + 4 && j < sb.length()) {
                    int n3;
                    if ((n3 = sb.charAt(j) - 48) >= 0 && n3 < 10) {
                        n2 = n2 * 10 + n3;
                        ++j;
                    }
                    else {
                        if (n3 == 77 && n2 == n) {
                            sb.delete(i, ++j);
                            sb.insert(i, s);
                            i += s.length() - 1;
                            break;
                        }
                        break;
                    }
                }
            }
            ++i;
        }
    }

    /**
     * Returns field n of s split at c, or null past the fields reached. splitPart("ab,cd,ef", 1,
     * ',') is "cd".
     */
    public static final String splitPart(final String s, int n, final char c) {
        final int length = s.length();
        int i = 0;
        while (i < length - 1) {
            int index;
            if ((index = s.indexOf(c, i)) == -1) {
                index = length;
            }
            if (n == 0) {
                return s.substring(i, index);
            }
            i = index;
            --n;
            ++i;
        }
        return null;
    }

    public static final int bitCount(int n) {
        int n2 = 0;
        while (n != 0) {
            // ~(-n) equals n-1, so each pass clears the lowest set bit. Negative inputs also end;
            // 0b1011 gives 3.
            n &= ~(-n);
            ++n2;
        }
        return n2;
    }

    /**
     * 0x2 adds 1 and 0x8 subtracts 1, so both set give 0.
     */
    public static final int dirX(final int n) {
        return (((n & 0x2) == 0x0) ? 0 : 1) + (((n & 0x8) == 0x0) ? 0 : -1);
    }

    public static final int dirY(final int n) {
        // 0x4 adds 1 and 0x1 subtracts 1, so both set give 0.
        return (((n & 0x4) == 0x0) ? 0 : 1) + (((n & 0x1) == 0x0) ? 0 : -1);
    }

    public static final boolean checkFlags(final int n) {
        return updateCycle(n, null, true, true);
    }

    public static final int getFilterMask() {
        return AppTHQswcw.filterMask;
    }

    public static final void requestReload() {
        AppTHQswcw.forceReload = true;
    }

    public static final int readResourceBytes(final String s) {
        int read = 0;
        try {
            final DataInputStream dataInputStream;
            // One read may fill less than the resource. Gives -1 for an empty resource and 0 when
            // opening or reading throws.
            read = (dataInputStream = new DataInputStream(AppTHQswcw.instance.getClass().getResourceAsStream(s))).read(AppTHQswcw.fontData);
            dataInputStream.close();
        }
        catch (Exception ex) {}
        return read;
    }

    /**
     * Layout: optional 3-byte header, then sections each led by an unsigned short length, ended by
     * length 0. Section n goes to fontData at offset 0 and its length is returned; 0 if the list
     * ends first.
     */
    public static final int readResourceSection(final String s, final int n, final boolean b) {
        int n2 = 0;
        DataInputStream dataInputStream = null;
        try {
            dataInputStream = new DataInputStream(AppTHQswcw.instance.getClass().getResourceAsStream(s));
            if (b) {
                dataInputStream.skipBytes(3);
            }
            for (int i = n2 = dataInputStream.readUnsignedShort(), n3 = 0; i > 0; i = n2 = dataInputStream.readUnsignedShort(), ++n3) {
                if (n3 == n) {
                    dataInputStream.readFully(AppTHQswcw.fontData, 0, i);
                    break;
                }
                dataInputStream.skipBytes(i);
            }
            dataInputStream.close();
        }
        catch (Exception ex) {}
        return n2;
    }

    public static final int readFullyInto(final DataInputStream dataInputStream, final byte[] b, final int off, final int len) throws Exception {
        dataInputStream.readFully(b, off, len);
        return len;
    }

    private static final boolean arraysDiffer(final int[] array, final int[] array2) {
        if (array != null && array2 != null) {
            if (array.length == array2.length) {
                for (int i = array.length - 1; i >= 0; --i) {
                    if (array[i] != array2[i]) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }
        else {
            if (array == null && array2 == null) {
                return false;
            }
            return true;
        }
    }

    /**
     * Loading state machine, called once per frame. It returns true only when every stage is done
     * and at least 1000 ms have passed since the cycle started. loadStats[0] holds the total work
     * and loadStats[1] the images decoded, so together they give progress.
     */
    private static final boolean updateCycle(final int pendingBits, final int[] counters, final boolean b, final boolean b2) {
        if (isAnyChannelBusy()) {
            AppTHQswcw.loadStats[0] = 1;
            AppTHQswcw.loadStats[1] = 0;
            return false;
        }
        final long nowMillis = SeededRandom.nowMillis();
        // The first call of a cycle only records the start time and schedules pending bits.
        // keyLocked is true when nothing was scheduled, so that stage counts as done.
        if (!AppTHQswcw.cycleStarted) {
            AppTHQswcw.lastTime = nowMillis;
            final int pending;
            AppTHQswcw.keyLocked = ((pending = schedulePendingBits(pendingBits)) == 0);
            if (!AppTHQswcw.keyLocked) {
                AppTHQswcw.loadStats[0] = pending;
                AppTHQswcw.loadStats[1] = 0;
            }
            AppTHQswcw.cycleStarted = true;
            return false;
        }
        // A new mask, changed counters or a reload request restarts the counts. forceReload is
        // cleared here so one request causes one recount.
        if (AppTHQswcw.forceReload || pendingBits != AppTHQswcw.filterMask || arraysDiffer(counters, AppTHQswcw.counters)) {
            AppTHQswcw.forceReload = false;
            AppTHQswcw.filterMask = pendingBits;
            if (counters != null) {
                if (AppTHQswcw.counters == null || AppTHQswcw.counters.length != counters.length) {
                    AppTHQswcw.counters = new int[counters.length];
                }
                // The values are copied, so later edits to the caller's array show up as a
                // difference on the next call.
                System.arraycopy(counters, 0, AppTHQswcw.counters, 0, counters.length);
            }
            else {
                AppTHQswcw.counters = null;
            }
            if (AppTHQswcw.keyLocked) {
                AppTHQswcw.loadStats[0] = 0;
                AppTHQswcw.loadStats[1] = 0;
            }
            int totpend = 0;
            final int totpend2 = countPendingImages();
            AppTHQswcw.imagesLoaded = (totpend2 == 0);
            totpend += totpend2;
            final int totpend3 = countActiveSlots();
            AppTHQswcw.musicEnabled = (totpend3 == 0);
            totpend += totpend3;
            final int totpend4 = countLoadedStrings();
            AppTHQswcw.dirty = (totpend4 == 0);
            totpend += totpend4;
            AppTHQswcw.loadStats[0] += totpend;
            if (b2) {
                System.gc();
            }
            return false;
        }
        if (AppTHQswcw.dirty && AppTHQswcw.imagesLoaded && AppTHQswcw.musicEnabled && AppTHQswcw.keyLocked) {
            if (nowMillis - AppTHQswcw.lastTime < 1000L) {
                return false;
            }
            AppTHQswcw.cycleStarted = false;
            return true;
        }
        else {
            final int speed = AppTHQswcw.speed;
            // Steps run until all stages are done, or speed milliseconds have passed since this
            // call began. With b false, exactly one step runs.
            while (runLoadStep() && b && SeededRandom.nowMillis() - nowMillis < speed) {}
            return false;
        }
    }

    /**
     * Stages run in a fixed order: images, audio slots, strings, pending flags. Each call does one
     * step of the first unfinished stage and returns false only when all are done.
     */
    private static boolean runLoadStep() {
        if (!AppTHQswcw.imagesLoaded) {
            AppTHQswcw.imagesLoaded = loadImageStep();
            return true;
        }
        if (!AppTHQswcw.musicEnabled) {
            openAudioStream();
            AppTHQswcw.musicEnabled = loadNextSlot();
            return true;
        }
        if (!AppTHQswcw.dirty) {
            openStringStream();
            AppTHQswcw.dirty = readNextString();
            return true;
        }
        if (!AppTHQswcw.keyLocked) {
            AppTHQswcw.keyLocked = instance.processPendingFlags();
            return true;
        }
        return false;
    }

    public static String passThrough(final String s) {
        return s;
    }

    public static final void drawFrame(final Graphics graphics, final int n, final int n2, final int n3) {
        drawFrameAt(graphics, n, n2, n3, 0);
    }

    public static final void drawFrameAt(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        drawTile(graphics, n, AppTHQswcw.frameData[n], n2, n3, n4);
    }

    private static final boolean hasFrame(final int n) {
        return AppTHQswcw.frameData[n] != null;
    }

    public static final int getLayerCount(final int n) {
        return AppTHQswcw.frameData[n][8] & 0xFF;
    }

    public static final int getFrameX(final int n) {
        return AppTHQswcw.frameData[n][6] & 0xFF;
    }

    public static final int getFrameY(final int n) {
        return AppTHQswcw.frameData[n][7] & 0xFF;
    }

    /**
     * Width and height are signed bytes, unlike X and Y.
     */
    public static final int getFrameWidth(final int n) {
        return AppTHQswcw.frameData[n][4];
    }

    public static final int getFrameHeight(final int n) {
        return AppTHQswcw.frameData[n][5];
    }

    public static final Image getImage(final int n, final int n2) {
        return AppTHQswcw.images[readFrameOffset(n, n2)];
    }

    public static final void loadResources() {
        try {
            // Reads "/outfits" after a 3-byte header: an image count with 3 bytes per image, then
            // frame records, then palettes of 3 bytes per entry. An exception stops the load and
            // keeps whatever was read so far.
            final DataInputStream stream;
            (stream = new DataInputStream(AppTHQswcw.instance.getClass().getResourceAsStream(passThrough("/outfits")))).skipBytes(3);
            AppTHQswcw.dataOffset = stream.readUnsignedShort();
            AppTHQswcw.frameHeaders = new byte[AppTHQswcw.dataOffset][];
            AppTHQswcw.buffer2 = new byte[AppTHQswcw.dataOffset];
            AppTHQswcw.images = new Image[AppTHQswcw.dataOffset];
            for (int i = 0; i < AppTHQswcw.dataOffset; ++i) {
                final byte[] b = new byte[5];
                // Bytes 2-4 come from the file; bytes 0-1 are filled from the frame records below.
                readFullyInto(stream, b, 2, 3);
                AppTHQswcw.frameHeaders[i] = b;
            }
            final int unsignedShort = stream.readUnsignedShort();
            stream.readByte();
            for (int k = 0; k < unsignedShort; ++k) {
                final byte[] b2 = new byte[8];
                readFullyInto(stream, b2, 0, 8);
                final byte[] array = new byte[(stream.readByte() & 0xFF) << 2];
                readFullyInto(stream, array, 0, array.length);
                final int j;
                final byte[] array2 = new byte[(j = stream.readUnsignedShort()) << 1];
                readFullyInto(stream, array2, 0, array2.length);
                // Record layout: bytes 0-7 header, byte 8 entry count c, 4*c entry bytes from 9, a
                // big-endian image count at 9+4c, then that many big-endian image indices. For c =
                // 2 the image count sits at 17 and the first index at 19.
                final byte[] array3 = new byte[9 + array.length + 2 + array2.length];
                AppTHQswcw.frameData[k] = array3;
                System.arraycopy(b2, 0, array3, 0, 8);
                array3[8] = (byte)(array.length >> 2);
                System.arraycopy(array, 0, array3, 9, array.length);
                array3[9 + array.length] = (byte)(j >> 8);
                array3[9 + array.length + 1] = (byte)j;
                System.arraycopy(array2, 0, array3, 9 + array.length + 2, array2.length);
                // Each image used by the frame takes header bytes 0-1 from it; when several frames
                // share an image, the last one read wins.
                final int layerCount = readFrameLayerCount(k);
                for (int l = 0; l < layerCount; ++l) {
                    final int frameOffset = readFrameOffset(k, l);
                    AppTHQswcw.frameHeaders[frameOffset][0] = b2[0];
                    AppTHQswcw.frameHeaders[frameOffset][1] = b2[1];
                }
            }
            final int paletteCount;
            AppTHQswcw.paletteData = new byte[paletteCount = stream.readUnsignedShort()][];
            for (int j = 0; j < paletteCount; ++j) {
                final byte[] b3 = new byte[stream.readUnsignedShort() * 3];
                readFullyInto(stream, b3, 0, b3.length);
                AppTHQswcw.paletteData[j] = b3;
            }
            stream.close();
        }
        catch (Exception ex) {}
    }

    /**
     * Marks in buffer2 every image used by a needed frame (0-124), frees images no longer marked,
     * and counts marked ones not yet loaded. It also rewinds the image walk to index 0.
     */
    public static final int countPendingImages() {
        int n = 0;
        for (int i = 0; i < AppTHQswcw.dataOffset; ++i) {
            AppTHQswcw.buffer2[i] = 0;
        }
        for (int j = 0; j < 125; ++j) {
            if (needsFrame(j)) {
                for (int layerCount = readFrameLayerCount(j), k = 0; k < layerCount; ++k) {
                    AppTHQswcw.buffer2[readFrameOffset(j, k)] = 1;
                }
            }
        }
        for (int l = 0; l < AppTHQswcw.dataOffset; ++l) {
            if (AppTHQswcw.buffer2[l] == 0) {
                AppTHQswcw.images[l] = null;
            }
            else if (AppTHQswcw.images[l] == null) {
                ++n;
            }
        }
        AppTHQswcw.frameCount = 0;
        AppTHQswcw.saving = true;
        return n;
    }

    public static final boolean loadImageStep() {
        boolean b = false;
        while (AppTHQswcw.frameCount < AppTHQswcw.dataOffset && !b) {
            b = loadNextImage();
        }
        if (AppTHQswcw.frameCount == AppTHQswcw.dataOffset) {
            try {
                AppTHQswcw.dataStream.close();
            }
            catch (Exception ex) {}
            AppTHQswcw.dataStream = null;
            return true;
        }
        return false;
    }

    /**
     * Input is n wide by n2 high, and the output is n3 by n4: n2 by n for odd quarter turns, n by
     * n2 otherwise. Bits 0-1 give quarter turns, applied before the 0x8 row flip and the 0x4
     * column mirror. With no bits set, the input array itself is returned.
     */
    public static byte[] transformPixels(final byte[] array, final int n, final int n2, final int n3, final int n4, final int n5) {
        if (n5 == 0) {
            return array;
        }
        final byte[] array2 = new byte[n * n2];
        switch (n5 & 0x3) {
            case 0: {
                System.arraycopy(array, 0, array2, 0, n * n2);
                break;
            }
            case 1: {
                for (int i = 0; i < n2; ++i) {
                    for (int j = 0; j < n; ++j) {
                        // Source (x=j, y=i) goes to (i, n4-1-j), so the top-right pixel ends at
                        // the top-left.
                        array2[(n4 - j - 1) * n3 + i] = array[i * n + j];
                    }
                }
                break;
            }
            case 2: {
                for (int k = 0; k < n2; ++k) {
                    for (int l = 0; l < n; ++l) {
                        array2[(n2 - k - 1) * n + (n - l - 1)] = array[k * n + l];
                    }
                }
                break;
            }
            case 3: {
                for (int n6 = 0; n6 < n2; ++n6) {
                    for (int n7 = 0; n7 < n; ++n7) {
                        // Source (x=n7, y=n6) goes to (n3-1-n6, n7), so the top-left pixel ends at
                        // the top-right.
                        array2[n7 * n3 + (n3 - n6 - 1)] = array[n6 * n + n7];
                    }
                }
                break;
            }
        }
        if ((n5 & 0x8) != 0x0) {
            final int n8 = n4 >> 1;
            for (int n9 = 0; n9 < n3; ++n9) {
                for (int n10 = 0; n10 < n8; ++n10) {
                    final int n11 = n10 * n3 + n9;
                    final int n12 = (n4 - n10 - 1) * n3 + n9;
                    final byte b = array2[n11];
                    array2[n11] = array2[n12];
                    array2[n12] = b;
                }
            }
        }
        if ((n5 & 0x4) != 0x0) {
            final int n13 = n3 >> 1;
            for (int n14 = 0; n14 < n4; ++n14) {
                for (int n15 = 0; n15 < n13; ++n15) {
                    final int n16 = n14 * n3 + n15;
                    final int n17 = n14 * n3 + n3 - n15 - 1;
                    final byte b2 = array2[n16];
                    array2[n16] = array2[n17];
                    array2[n17] = b2;
                }
            }
        }
        return array2;
    }

    /**
     * Walks "/images" one index per call. Consecutive indices with the same key share one pixel
     * block, stored once as width, height and then width*height bytes. saving stays true while the
     * current group's block is still unread.
     */
    private static boolean loadNextImage() {
        boolean b = false;
        try {
            if (AppTHQswcw.dataStream == null) {
                (AppTHQswcw.dataStream = new DataInputStream(AppTHQswcw.instance.getClass().getResourceAsStream(passThrough("/images")))).skipBytes(5);
            }
            final int frameKey = readFrameKey(AppTHQswcw.frameCount);
            // On a key change, an unread block of the previous group must be skipped, or the next
            // read would start inside it.
            if (AppTHQswcw.frameCount != 0 && frameKey != readFrameKey(AppTHQswcw.frameCount - 1)) {
                AppTHQswcw.hasPrevFrame = false;
                if (AppTHQswcw.saving) {
                    final int n = readFrameSize();
                    final DataInputStream dataStream = AppTHQswcw.dataStream;
                    dataStream.skipBytes(n);
                }
                AppTHQswcw.saving = true;
            }
            final boolean frame = isSharedFrame(frameKey, AppTHQswcw.frameCount);
            if (AppTHQswcw.buffer2[AppTHQswcw.frameCount] == 1 && AppTHQswcw.images[AppTHQswcw.frameCount] == null) {
                AppTHQswcw.saving = false;
                AppTHQswcw.images[AppTHQswcw.frameCount] = loadImage(frame);
                b = true;
            }
        }
        catch (Exception ex) {}
        // The index advances even after an exception, so a failing image is skipped, not retried.
        ++AppTHQswcw.frameCount;
        return b;
    }

    private static boolean containsInLastKey(final int n) {
        if (AppTHQswcw.counters != null) {
            for (int i = AppTHQswcw.counters.length - 1; i >= 0; --i) {
                if (AppTHQswcw.counters[i] == n) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    private static boolean needsFrame(final int n) {
        return hasFrame(n) && ((readPackedValue(6, n, 0) & AppTHQswcw.filterMask) != 0x0 || containsInLastKey(n));
    }

    private static boolean isSharedFrame(final int n, final int n2) {
        if (AppTHQswcw.hasPrevFrame && n2 > 0 && n == readFrameKey(n2 - 1)) {
            if (AppTHQswcw.images[n2 - 1] != null) {
                return true;
            }
            return isSharedFrame(n, n2 - 1);
        }
        return false;
    }

    private static int readFrameKey(final int n) {
        final byte[] array = AppTHQswcw.frameHeaders[n];
        return (array[3] & 0xFF) << 8 | (array[4] & 0xFF);
    }

    /**
     * This is the image count stored after the 4-byte entries, not byte 8.
     */
    private static int readFrameLayerCount(final int n) {
        final byte[] array = AppTHQswcw.frameData[n];
        final int n2 = 9 + (getLayerCount(n) << 2);
        return (array[n2] & 0xFF) << 8 | (array[n2 + 1] & 0xFF);
    }

    private static int readFrameOffset(final int n, final int n2) {
        final byte[] array = AppTHQswcw.frameData[n];
        final int n3 = 9 + (getLayerCount(n) << 2);
        // The layer index wraps modulo the image count; a frame with zero images throws
        // ArithmeticException.
        final int n4 = n3 + 2 + (n2 % ((array[n3] & 0xFF) << 8 | (array[n3 + 1] & 0xFF)) << 1);
        return (array[n4] & 0xFF) << 8 | (array[n4 + 1] & 0xFF);
    }

    /**
     * Also leaves width and height in padW and padH.
     */
    private static int readFrameSize() throws Exception {
        return (AppTHQswcw.padW = AppTHQswcw.dataStream.readUnsignedShort()) * (AppTHQswcw.padH = AppTHQswcw.dataStream.readUnsignedShort());
    }

    private static Image loadImage(final boolean b) throws Exception {
        Image fromRaster = null;
        fromRaster = decodeImage(b);
        ++AppTHQswcw.loadStats[1];
        return fromRaster;
    }

    private static final Image decodeImage(final boolean b) throws Exception {
        final byte[] array = AppTHQswcw.frameHeaders[AppTHQswcw.frameCount];
        final int n = (array[0] & 0xFF) << 8 | (array[1] & 0xFF);
        final int n2 = array[2] & 0xFF;
        if (!b) {
            AppTHQswcw.padW = AppTHQswcw.dataStream.readUnsignedShort();
            AppTHQswcw.padH = AppTHQswcw.dataStream.readUnsignedShort();
            AppTHQswcw.hasPrevFrame = true;
            // Pixels land in the shared fontData buffer and later images of the same key reuse
            // them. Anything that refills fontData between those loads changes their pixels.
            readFullyInto(AppTHQswcw.dataStream, AppTHQswcw.dataBuffer = AppTHQswcw.fontData, 0, AppTHQswcw.padW * AppTHQswcw.padH);
        }
        final byte[] b2 = AppTHQswcw.paletteData[n];
        Image image = null;
        image = imageFromRaster(AppTHQswcw.dataBuffer, AppTHQswcw.padW, AppTHQswcw.padH, b2, null, n2);
        return image;
    }

    public static int dummy;
    private static String message;

    static {
        colorTable = new int[129];
    }

    private static int padW;
    private static int padH;
    private static boolean cycleStarted;
    private static long markTime;
}
