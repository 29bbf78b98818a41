import java.util.Timer;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class AppTHQswcw extends MIDlet implements Runnable {
    public static int timerDelay = 70;
    public static int gameState;
    public static int keyStates;
    public static int keyPressedStates;
    public static int keyReleasedStates;
    public static final int[] valueTable = new int[129];
    private static byte[] mapData;
    private static short[][] shortTables;
    private static byte[][] imageData;
    private static byte[] tileData;
    public static int baseTableCount;
    public static int gameTableCount;
    public static int[] rgbBuffer;
    private static short[] shortValues;
    private static char lastChar;
    public static int viewX;
    public static int viewY;
    public static int viewWidth;
    public static int viewHeight;
    public static int scrollSpeed;
    public static int elapsedTime;
    public static volatile boolean running;
    private static ScrollingText activeBlock;
    public static int levelIndex;
    public static int score;
    public static final byte[] settingsData;
    public static boolean soundEnabled;
    public static final int[] keyMap;
    public static int selectedItem;
    public static int menuPosition;
    public static boolean vibrationEnabled;
    public static byte[] saveData;
    public static byte[] levelData;
    public static byte[] progressData;
    public static final byte[] flagData;
    public static final int[] animFrames;
    public static final byte[] textData;
    public static final int[] stateTable;
    public static final int[] depthTable;
    /**
     * All record store names get this prefix.
     */
    static final String STORE_PREFIX = "swcw";

    public static final void loadState(String storeName) {
        final String name = STORE_PREFIX + storeName;
        try {
            RecordStore rs;
            if ((rs = RecordStore.openRecordStore(name, false)) != null) {
                if (rs.getNumRecords() == 0) {
                    resetState(storeName);
                } else {
                    // Only record 1 is used. It is read into the shared dataBuffer, which
                    // readState then parses.
                    rs.getRecord(1, dataBuffer, 0);
                    readState(storeName, dataBuffer, 0);
                    rs.closeRecordStore();
                }
            } else {
                resetState(storeName);
            }
        } catch (Exception e) {
            // Any failure to open or read falls back to default state.
            resetState(storeName);
        }
    }

    public static final void saveState(String storeName) {
        final String name = STORE_PREFIX + storeName;
        try {
            // The state is serialised before the store is opened. An empty store gets a new
            // record, otherwise record 1 is overwritten.
            int size = writeState(storeName, dataBuffer, 0);
            RecordStore rs;
            if ((rs = RecordStore.openRecordStore(name, true)).getNumRecords() == 0) {
                rs.addRecord(dataBuffer, 0, size);
            } else {
                rs.setRecord(1, dataBuffer, 0, size);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public static final byte readByte(final byte[] b, int pos) {
        return b[pos];
    }


    public static final char readChar(final byte[] b, final int pos) {
        return (char) (((b[pos] << 8) | (b[pos + 1] & 0xFF)));
    }


    public static final int readInt(final byte[] b, final int pos) {
        // The first byte needs no mask: shifting by 24 discards its sign-extension bits. The value
        // is big-endian.
        return (b[pos] << 24) | (((b[pos + 1] & 0xFF) << 16)) | ((b[pos + 2] & 0xFF) << 8) | (b[pos + 3] & 0xFF);
    }


    public static final short readShort2(final byte[] b, final int pos) {
        return (short) ((b[pos] << 8) | (b[pos + 1] & 0xFF));
    }

    public static final int readUnsignedShort(final byte[] b, final int pos) {
        return ((b[pos] & 0xFF) << 8) | (b[pos + 1] & 0xFF);
    }


    public static final int writeByte(final byte[] b, int pos, final int v) {
        b[pos++] = (byte) v;
        return pos;
    }


    public static final int writeInt(final byte[] b, int pos, final int v) {
        b[pos++] = (byte) (v >> 24);
        b[pos++] = (byte) (v >> 16);
        b[pos++] = (byte) (v >> 8);
        b[pos++] = (byte) (v);
        return pos;
    }

    // Tables are stored column by column; each column has its own byte width,
    // the first byte of a value is signed, the rest unsigned.
    public static final int readPackedValue(final int packIdx, final int row, final int column) {
        final byte[] pack = chunkData[packIdx];
        final int rowCount = (chunkOffsets[packIdx] & 0xFFFF);
        final byte byteWidth = animData[packIdx][column];
        // Columns are stored one after another, so column k starts after rowCount times the widths
        // of all earlier columns. With 10 rows and widths {1,2,4}, column 2 row 3 starts at 10*1 +
        // 10*2 + 3*4 = 42.
        int pos = sumChunkLengths(packIdx, rowCount, column) + row * byteWidth;
        int v = 0;
        // Only the first byte keeps its sign, which sign-extends the whole value. Width 2 with
        // bytes 0xFF 0x38 gives -200; width 1 with byte 0x80 gives -128.
        for (int b = 0; b < byteWidth; ++b)
            v = (v << 8) | (b > 0 ? pack[pos + b] & 0xFF : pack[pos + b]);
        return v;
    }

    public static final int getChunkOffset(final int packIdx) {
        return chunkOffsets[packIdx] & 0xFFFF;
    }

    public static final void loadDatabase() {
        loadResource(resourcePath("/dbmeta"));
        // After a 3-byte header come the base and game table counts. Each table then has a column
        // count, one width byte per column, and a 2-byte row count.
        int pos = 3;
        baseTableCount = dataBuffer[pos++] & 0xFF;
        gameTableCount = dataBuffer[pos++] & 0xFF;
        final int count = baseTableCount + gameTableCount;
        animData = new byte[count][];
        chunkOffsets = new short[count];
        for (int t = 0; t < count; t++) {
            final int columns = dataBuffer[pos++] & 0xFF;
            final byte[] widths = new byte[columns];
            for (int k = 0; k < columns; k++) {
                widths[k] = dataBuffer[pos++];
            }
            animData[t] = widths;
            chunkOffsets[t] = (short) (((dataBuffer[pos++] & 0xFF) << 8) | (dataBuffer[pos++] & 0xFF));
        }
        chunkData = new byte[count][];
        loadTables(0);
    }

    // part 0 loads the base tables from "/db", any other value the game tables from "/dbgame"
    public static final void loadTables(final int part) {
        final int count = part == 0 ? baseTableCount : gameTableCount;
        final int first = part == 0 ? 0 : baseTableCount;
        final String path = part == 0 ? "/db" : "/dbgame";
        boolean loaded = false;
        // Each resource starts with a 4-byte header, followed by tables stored as a 2-byte
        // unsigned length and then the data.
        int pos = 4;
        for (int t = 0; t < count; t++) {
            // Each table is loaded only if it is still null, so calling this again keeps tables
            // already present. The resource is read into dataBuffer at most once per call.
            if (chunkData[first + t] == null) {
                if (!loaded) {
                    loadResource(resourcePath(path));
                    loaded = true;
                    // Once the resource is read, skip the 2-byte length plus the data of every
                    // earlier table to reach table t.
                    for (int k = 0; k < t; k++) {
                        pos += readUnsignedShort(dataBuffer, pos) + 2;
                    }
                }
                final int len = readUnsignedShort(dataBuffer, pos);
                final byte[] data = new byte[len];
                System.arraycopy(dataBuffer, pos + 2, data, 0, len);
                chunkData[first + t] = data;
            }
            // After loading, pos must pass every table, including present ones, so later tables
            // are found at the right place.
            if (loaded) {
                pos += readUnsignedShort(dataBuffer, pos) + 2;
            }
        }
    }

    private static final int sumChunkLengths(final int packIdx, final int rowCount, final int column) {
        int sum = 0;
        for (int k = 0; k < column; k++) {
            sum += rowCount * animData[packIdx][k];
        }
        return sum;
    }

    public static final int toFixed(final int v) {
        return v << 12;
    }

    public static final int fixedDiv(final int a, final int b) {
        // Shifting in a long keeps a from overflowing before the divide. b = 0 throws
        // ArithmeticException.
        return (int) (((long) a << 12) / b);
    }

    // cubic curve in 20.12 fixed point
    public static final int cubicCurve(final int x) {
        // The input has 12 fraction bits, but the result is a plain integer 80X - 16X³, where X =
        // x/4096. x = 4096 gives 64. Unary minus binds before the final shift.
        return -((65519 * (x * (x * x >> 12) >> 12) >> 12) - (327664 * x >> 12)) >> 12;
    }

    public static final boolean isWithinRadius(final int x, final int y, final int cx, final int cy, final int radius) {
        // Longs keep the squared distances from overflowing int. A point exactly on the radius
        // counts as inside.
        final long dx = x - cx;
        final long dy = y - cy;
        final long r = radius;
        if (dx * dx + dy * dy <= r * r) {
            return true;
        }
        return false;
    }

    public static final Image loadImage(final String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    public static final void drawImage(final Graphics g, final Image image, final int x, final int y,
                                       final int anchor, final int transform) {
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
    }

    public static final void drawFrame(final Graphics g, final int x, final int y, final int frameW, final int frameH,
                                       final Image image, final int frame, final int transform) {
        final int sheetW = max(frameW, image.getWidth());
        final int height = image.getHeight();
        // max keeps cols at least 1 when the sheet is narrower than a frame. Sheet 64 wide with
        // 16-wide frames gives 4 columns, so frame 5 is at (16, frameH).
        final int cols = sheetW / frameW;
        // The modulo wraps frames past the last row back to the top of the sheet.
        g.drawRegion(image, frame % cols * frameW, frame / cols * frameH % height, frameW, frameH, transform, x, y,
                Graphics.TOP | Graphics.LEFT);
    }

    public static final Image createImage(final byte[] pixels, final int width, final int height,
                                          final byte[] palette, final byte[] alpha, final int transform) {
        final boolean rotated = decodePixels(rgbBuffer, pixels, width, height, palette, alpha, transform);
        // rgbBuffer must hold at least width * height ints.
        return Image.createRGBImage(rgbBuffer, rotated ? height : width, rotated ? width : height, true);
    }

    // alpha holds the number of palette alpha entries in its first 4 bytes, the entries start at offset 8
    private static final boolean decodePixels(final int[] out, final byte[] pixels, final int width, final int height,
                                              final byte[] palette, final byte[] alpha, final int transform) {
        int alphaCount = 0;
        if (alpha != null) {
            alphaCount = (alpha[0] & 0xFF) << 24 | (alpha[1] & 0xFF) << 16 | (alpha[2] & 0xFF) << 8
                    | alpha[3] & 0xFF;
        }
        // Transforms whose low two bits are 1 or 3 swap width and height. The caller must size the
        // image the same way.
        final boolean rotated = (transform & 3) == 1 || (transform & 3) == 3;
        final int outW = rotated ? height : width;
        final int outH = rotated ? width : height;
        final byte[] src = transformPixels(pixels, width, height, outW, outH, transform);
        for (int y = 0; y < outH; y++) {
            for (int x = 0; x < outW; x++) {
                final int row = y * outW;
                final int index = src[row + x] & 0xFF;
                // The palette holds 3 bytes per index in R, G, B order.
                final int rgb = index * 3;
                // Entries below alphaCount take their alpha from the table. Past it, index 0 is
                // fully transparent and every other index is opaque.
                final int a = index < alphaCount ? (alpha[index + 8] & 0xFF) << 24 : index == 0 ? 0 : 0xFF000000;
                out[row + x] = a | (palette[rgb] & 0xFF) << 16 | (palette[rgb + 1] & 0xFF) << 8
                        | palette[rgb + 2] & 0xFF;
            }
        }
        return rotated;
    }

    public static final void fillTriangle(final Graphics g, final int x1, final int y1, final int x2, final int y2,
                                          final int x3, final int y3) {
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
    }


    public static void paintFrame(final Graphics g, final int width, final int height) {
        // While paused, nothing is updated, but the frame is still drawn.
        if (!isPaused()) {
            tick();
            updateState();
            updateView();
        }
        // The clip is reset to the full screen before drawing.
        setClipRect(g, 0, 0, width, height);
        drawScreen(g);
        afterPaint();
    }

    public static boolean handleSoftKey(final int keyCode) {
        // While paused, every key is consumed; only -6 acts.
        if (isPaused()) {
            if (keyCode == -6) {
                onLeftSoftKey();
            }
            return true;
        }
        if (keyCode == -6) {
            // Each soft key tries its primary action first and falls back to a second one.
            if (triggerAction(0)) {
                return true;
            }
            return triggerAction(5);
        }
        if (keyCode == -7) {
            if (triggerAction(1)) {
                return true;
            }
            return triggerAction(3);
        }
        if (keyCode == 0) {
            return triggerAction(3);
        }
        return false;
    }

    private static void loadLanguageOptions() {
        String opts;
        if ((opts = instance.getAppProperty("Multi-Language-Options")) == null) {
            availableLanguages = "en,pl,cs,tr,ru";
        } else {
            final StringBuffer sb = new StringBuffer();
            // Codes from the application property are kept in their listed order, and codes
            // outside the supported list are dropped.
            int n = countItems(opts = opts.trim());
            for (int i = 0; i < n; ++i) {
                final String part;
                if (indexOfItem("en,pl,cs,tr,ru", part = splitPart(opts, i, ',')) != -1) {
                    if (sb.length() != 0)
                        sb.append(",");
                    sb.append(part);
                }
            }
            availableLanguages = sb.toString();
        }
    }

    private static int indexOfItem(final String s, final String v) {
        for (int n = countItems(s), i = 0; i < n; ++i)
            if ((splitPart(s, i, ',')).equals(v))
                return i;
        return -1;
    }

    private static int countItems(final String s) {
        int n = 0;
        int i = -1;
        do {
            // Counts items as commas plus one, but a comma at position 0 adds nothing. So ",en"
            // counts 1, and "" also counts 1.
            if ((i = s.indexOf(",", i + 1)) == 0)
                continue;
            ++n;
        } while (i != -1);
        return n;
    }

    public final void createTimer() {
        timer = new Timer();
    }

    public final void startTimer() {
        frameTask = new FrameTask();
        // A cancelled TimerTask cannot be scheduled again, so each start creates a new FrameTask.
        // createTimer must have run first.
        timer.schedule(frameTask, timerDelay, timerDelay);
    }

    public final void stopTimer() {
        if (frameTask != null) {
            // Only the task is cancelled. The Timer stays usable for the next startTimer.
            frameTask.cancel();
            frameTask = null;
        }
    }

    public final void pauseTimer() {
        if (frameTask != null) {
            frameTask.cancel();
            frameTask = null;
        }
    }

    public final void reloadLanguage() {
        applyLanguage(languageIndex);
    }

    public final void applyLanguage(int lang) {
        // The first call only chooses and stores the language. Later calls also reload fonts and
        // string offsets and drop cached strings, so they are read again in the new language.
        final boolean first = (currentLanguage == null ? true : false);
        setLanguageIndex(lang);
        saveState("la");
        if (!first) {
            loadFonts();
            loadStringOffsets();
            // This bound must match the size of stringTable.
            for (int i = 0; i < 377; i++) {
                stringTable[i] = null;
            }
            System.gc();
        }
    }

    public static String getLocalizedText(final int index) {
        int lang;
        if (currentLanguage == null) {
            lang = 0;
        } else {
            lang = indexOfItem("en,pl,cs,tr,ru", currentLanguage);
        }

        // Each label holds one text per language, comma separated, in the fixed order
        // en,pl,cs,tr,ru. The position therefore comes from that list, not from
        // availableLanguages.
        return splitPart(labels[index], lang, ',');
    }


    private static String getLanguageName(int i) {
        // The available index is mapped to its position in the full code list, and that position
        // picks the display name.
        return splitPart("English,Polski,Čeština,Türkçe,\u0420\u0443\u0441\u0441\u043A\u0438\u0439", indexOfItem("en,pl,cs,tr,ru", splitPart(availableLanguages, i, ',')), ',');

    }


    public final void nextLanguage() {
        int dir;

        if ((dir = dirY(getInputState())) != 0) {
            // setLanguageIndex wraps, so stepping past either end cycles round.
            setLanguageIndex(languageIndex + dir);
            clearHeldBits();
            clearHeld();

            requestRepaint(true);
        }
    }

    static final String STORE_NAME_LANGUAGE = "la";


    public static void drawLanguageMenu() {
        final Graphics g = screenGraphics;
        setClipRect(g, 0, 0, 128, 160);
        setColor(g, 0xffffff);
        fillRectIfValid(g, 0, 0, 128, 160);
        final Font f;
        final int lh;
        // The bottom line, font height plus 2, is reserved for the soft key labels.
        final int menuH = 160 - (lh = (f = createDefaultFont()).getHeight() + 2);
        // Rows shrink to fit when the languages do not all fit at full height. The divisor is kept
        // at least 1.
        final int i1 = min(lh, menuH / (languageCount == 0 ? 1 : languageCount));
        g.setFont(f);
        // The list is centred in the menu area. With lh 14, menuH 146 and 5 rows, y starts at 73 -
        // 35 = 38.
        int y = (menuH >> 1) - ((languageCount * i1) >> 1);
        for (int i = 0; i < languageCount; i++) {
            final String t;
            t = getLanguageName(i);
            if (languageIndex == i) {
                setColor(g, 0x444444);
                fillRectIfValid(g, 0, y, 128, i1);
                setColor(g, 0xffffff);
            } else {
                setColor(g, 0x444444);
            }
            g.drawString(t, 64, y + 1, Graphics.TOP | Graphics.HCENTER);
            y += i1;
        }
        if (!isPaused()) {
            setColor(g, 0x444444);
            final String llIfVal1 = getLocalizedText(1);
            final String llIfVal2 = getLocalizedText(2);
            g.drawString(llIfVal1, 0 + 2, 160 - 0 - 2, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString(llIfVal2, 128 - 0 - 2, 160 - 0 - 2, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    public static boolean initLanguages() {
        return loadLanguageState();
    }

    private static boolean loadLanguageState() {
        loadLanguageOptions();
        languageCount = countItems(availableLanguages);
        languageIndex = -1;
        // With a single language no choice is offered and the record store is not read.
        if (languageCount == 1) {
            setLanguageIndex(0);
            return false;
        } else {
            loadState(STORE_NAME_LANGUAGE);
            // A stored index within range is used without prompting. Anything else falls back to
            // language 0 and returns true, so the caller shows the menu.
            if (languageIndex >= 0 && languageIndex < languageCount) {
                setLanguageIndex(languageIndex);
                return false;
            } else {
                resetLanguageIndex();
                if (languageIndex == -1) {
                    setLanguageIndex(0);
                }
                return true;
            }
        }
    }

    private static void resetLanguageIndex() {
        languageIndex = -1;
    }

    public static void setLanguageIndex(int i) {
        if (i < 0) {
            // Wraps by one step at either end: -1 becomes the last language and languageCount
            // becomes 0.
            i = languageCount - 1;
        }
        if (i >= languageCount) {
            i = 0;
        }
        languageIndex = i;
        currentLanguage = splitPart(availableLanguages, languageIndex, ',');

    }

    public static void clearLanguageIndex() {
        languageIndex = -1;
    }

    public static int readLanguageIndex(final byte[] buffer, int offset) {
        // The byte is read signed, so a stored -1 comes back as -1. Range is checked by
        // loadLanguageState.
        languageIndex = buffer[offset++];
        return offset;
    }

    public static int writeLanguageIndex(final byte[] buffer, int offset) {
        buffer[offset++] = (byte) languageIndex;
        return offset;
    }

    public static final void setClipRect(final Graphics g, final int x, final int y,
                                         final int w, final int h) {
        g.setClip(x, y, w, h);
    }


    public static final void clipRect(final Graphics g, final int x, final int y,
                                      final int w, final int h) {
        g.clipRect(x, y, w, h);
    }

    // Cohen-Sutherland line clipping algorithm
    public static final void drawClippedLine(final Graphics g, int xx1, int yy1, int xx2, int yy2) {
        final int cx = g.getClipX();
        final int cy = g.getClipY();
        final int cw = g.getClipWidth();
        final int ch = g.getClipHeight();
        final int r1 = computeOutcode(xx1, yy1, cx, cy, cw, ch);
        final int r2 = computeOutcode(xx2, yy2, cx, cy, cw, ch);
        // Both end points lie beyond the same edge, so no part of the line can be visible.
        if ((r1 & r2) != 0)
            return;
        if (r1 != 0 || r2 != 0) {
            final int x2 = cx + cw - 1;
            final int y2 = cy + ch - 1;
            int x1 = xx1, y1 = yy1;
            int xa = xx2, ya = yy2;
            if (r1 != 0) {
                if ((r1 & 1) != 0) {
                    y1 = cy;
                    // Bit 1 is set for this point and not for the other (shared bits were rejected
                    // above), so yy2 != yy1 and the division is defined.
                    x1 = xx1 + (cy - yy1) * (xx2 - xx1) / (yy2 - yy1);
                } else
                if ((r1 & 4) != 0) {
                    y1 = y2;
                    x1 = xx1 + (y2 - yy1) * (xx2 - xx1) / (yy2 - yy1);
                }
                // The empty else closes the inner if, so the following else pairs with the (r1 &
                // 8) test. A horizontal edge is replaced by the vertical one only if that point
                // alone is outside, or its x still falls outside.
                if ((r1 & 8) != 0)
                    if (r1 == 8 || x1 < cx || x1 > x2) {
                        x1 = cx;
                        y1 = yy1 + (cx - xx1) * (yy2 - yy1) / (xx2 - xx1);
                    } else;
                else if ((r1 & 2) != 0)
                    if (r1 == 2 || x1 < cx || x1 > x2) {
                        x1 = x2;
                        y1 = yy1 + (x2 - xx1) * (yy2 - yy1) / (xx2 - xx1);
                    } else;
            }
            if (r2 != 0) {
                if ((r2 & 1) != 0) {
                    ya = cy;
                    xa = xx2 + (cy - yy2) * (xx1 - xx2) / (yy1 - yy2);
                } else
                if ((r2 & 4) != 0) {
                    ya = y2;
                    xa = xx2 + (y2 - yy2) * (xx1 - xx2) / (yy1 - yy2);
                }
                if ((r2 & 8) != 0)
                    if (r2 == 8 || xa < cx || xa > x2) {
                        xa = cx;
                        ya = yy2 + (cx - xx2) * (yy1 - yy2) / (xx1 - xx2);
                    } else;
                else if ((r2 & 2) != 0)
                    if (r2 == 2 || xa < cx || xa > x2) {
                        xa = x2;
                        ya = yy2 + (x2 - xx2) * (yy1 - yy2) / (xx1 - xx2);
                    } else;
            }
            // Points can be outside on different sides without sharing a bit while the segment
            // misses the rectangle. Such lines are dropped here.
            if (x1 < cx || x1 > x2 || xa < cx || xa > x2 || y1 < cy || y1 > y2 || ya < cy || ya > y2) // clipped segment still outside the clip area
                return;
            xx1 = x1;
            yy1 = y1;
            xx2 = xa;
            yy2 = ya;
        }
        g.drawLine(xx1, yy1, xx2, yy2);
    }

    // Outcode bits: 1 above, 2 right of, 4 below, 8 left of the clip rectangle
    public static int computeOutcode(final int x, final int y, final int cx, final int cy, final int cw, final int ch) {
        int r = 0;
        if (cx > x) {
            r = 8;
        }
        // Right and bottom edges are exclusive, which is why the last inside pixel is cx + cw - 1.
        if (x >= (cx + cw)) {
            r |= 2;
        }
        if (cy > y) {
            r |= 1;
        }
        if (y >= (cy + ch)) {
            r |= 4;
        }
        return r;
    }

    public static final void setColor(final Graphics g, final int color) {
        g.setColor(color);
    }


    public static final void fillRectIfValid(final Graphics g, final int x, final int y, final int w, final int h) {
        if (w <= 0 || h <= 0)
            return;
        g.fillRect(x, y, w, h);
    }


    public static int computeAngle(int zz, int b, final int angle2) {
        // The segment count is at least 5, a quarter of the larger side, and forced odd: a 40x20
        // box gives 11. Partial angles scale it by |angle|/360 in 8-bit steps, to at least 2: 90
        // degrees gives 11*64 >> 8 = 2.
        b = max(5, max(zz, b) >> 2 | 1);
        if (angle2 != 360) {
            b = max(2, (b * ((abs(angle2) << 8) / 360)) >> 8);
        }
        return b;
    }

    private static void drawArc(final Graphics g, final int x, final int y, int z, final int b, final boolean outline) {
        final int num = computeAngle(z, b, 360);
        final int cx = x + (z >> 1);
        final int cy = y + (b >> 1);
        int a = 0;
        // The step keeps 12 fraction bits so rounding does not build up. num steps plus the
        // closing segment make num + 1 pieces.
        final int da = (a = 2097152 / (num + 1));
        int oldX = x + z;
        int oldY = y + (b >> 1);
        for (int i = 0; i < num; i++) {
            final int nx = cx + cosMul(a >> 12, z >> 1);
            final int ny = cy + sinMul(a >> 12, b >> 1);
            if (outline) {
                g.drawLine(oldX, oldY, nx, ny);
            } else {
                fillTriangle(g, cx, cy, oldX, oldY, nx, ny);
            }
            oldX = nx;
            oldY = ny;
            a += da;
        }
        if (outline) {
            // The closing segment returns to the start point, the middle of the right side of the
            // box.
            g.drawLine(oldX, oldY, x + z, y + (b >> 1));
        } else {
            fillTriangle(g, cx, cy, oldX, oldY, x + z, y + (b >> 1));
        }
    }

    public static final void drawArcOutline(final Graphics g, final int x, final int y, final int z, final int b) {
        drawArc(g, x, y, z, b, true);
    }

    public static final void fillArc(final Graphics g, final int x, final int y, final int z, final int b) {
        drawArc(g, x, y, z, b, false);
    }


    public static final void drawHLine(final Graphics g, final int x1, final int y, final int x2) {
        g.drawLine(x1, y, x2, y);
    }


    public static final void drawVLine(final Graphics g, final int x, final int y1, final int y2) {
        g.drawLine(x, y1, x, y2);
    }

    public static final void fillGradient(final int c1, final int c2, final int[] colors) {
        final int n = colors.length - 1;
        // Entry 0 is exactly c1 and the last entry exactly c2.
        for (int i = 0; i <= n; ++i)
            colors[i] = blendColor(c1, n - i, c2, i);
    }

    public static final int blendColor(final int c1, final int i, final int c2, final int j) {
        // Weights i and j give fraction j/(i+j) in 1/256 steps. i + j must not be zero.
        return lerpColor(c1, c2, (j << 8) / (i + j));
    }

    public static final int lerpColor(final int c1, final int c2, final int a) {
        // Red and blue are blended together in one int under 0xff00ff, green separately. Alpha is
        // dropped. a runs 0 to 256: c1 = 0, c2 = 0xFF00FF, a = 128 gives 0x7F007F.
        return ((((c1 & 0xff00ff) + ((((c2 & 0xff00ff) - (c1 & 0xff00ff)) * a) >> 8)) & 0xff00ff) | (((c1 & 0xff00) + ((((c2 & 0xff00) - (c1 & 0xff00)) * a) >> 8)) & 0xff00));
    }

    public static final int scaleColor(final int c, final int a) {
        // a runs 0 to 256, and alpha is dropped. 0x808080 with a = 128 gives 0x404040.
        return (((c & 0x00FF00FF) * a) & 0xFF00FF00 | ((c & 0x0000FF00) * a) & 0x00FF0000) >>> 8;
    }


    public static final ScrollingText getCurrentSlot() {
        final int d = readPackedValue(0, getStateId(), 2);
        // Column 2 of table 0 packs a type in byte 0, the layer index in byte 1 and a text id in
        // byte 2. Only type 1 has a slot.
        if ((d & 0xff) != 1)
            return null;
        return layers[(d >> 8) & 0xff];
    }

    public static final void updateSlot() {
        // Callers must ensure the current state has a slot, since g is used without a null check.
        final ScrollingText g = getCurrentSlot();
        setInputTarget(g);
        final int f = (readPackedValue(0, getStateId(), 2) >> 16) & 0xff;
        // Text id 0 shows describeState; any other id n shows string 110 + n.
        g.setText(f == 0 ? instance.describeState() : getString(110 + f));
    }

    public static final void setSlot(final ScrollingText block, final int pos, final long c, final int f, final int x, final int y) {
        block.init(c, f, x, y);
        layers[pos] = block;
    }

    public static String[] getLanguageNames() {
        final String[] languageNames = new String[languageCount];
        for (int i = 0; i < languageCount; ++i)
            languageNames[i] = getLanguageName(i);
        return languageNames;
    }

    public static int getLanguageCount() {
        return languageCount;
    }

    public static int getLanguageIndex() {
        return languageIndex;
    }

    public static String getCurrentLanguage() {
        return currentLanguage;
    }

}
