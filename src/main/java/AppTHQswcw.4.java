import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class AppTHQswcw extends MIDlet implements Runnable {

    public static int stepCount;
    public static int selectionIndex;








    public static int menuIndex;
    public static int menuTop;
    public static int menuCount;

    // Images
    public static Image bufferImage;
    public static Graphics bufferGraphics;
    public static int bufferWidth;
    public static int bufferHeight;
    public static boolean bufferReady;
    public static boolean softKeysVisible;
    public static int keyPressed;
    public static final int stepValue;
    public static final int capValue;
    public static int textX;
    public static int textY;
    public static int posX;
    public static int posY;
    public static int posZ;
    public static final byte[] fontWidths;
    public static final byte[] fontHeights;
    public static final byte[] fontSpacing;
    public static final int[] palette;
    public static final int[] offsetTable;
    public static final int[] sizeTable;
    public static final int[] speedTable;
    public static final int[] scoreTable;
    public static final int[] timeTable;
    public static final int[] xTable;
    public static final int[] yTable;
    public static int level;
    public static int bestScore;
    public static boolean vibraOn;
    public static boolean levelDone;
    public static boolean showHelp;
    public static byte language;
    public static int[] objX;
    public static int[] objY;
    public static int[] objType;
    public static int[] objState;
    public static boolean saved;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Text rendering">
    public static final void drawWrapped(Graphics g, int x, int y, int font, int width, String text, int tHyphen, int tDarkBg, int flags) {
        drawWrapped(g, x, y, font, width, text, tHyphen, tDarkBg, flags, true);
    }

    /**
     * font is the line width passed to findLineBreak and used for horizontal alignment in
     * drawTextLine. width is the height limit for breakLines and the area for vertical placement.
     * Lines come from shortBuffer, at most 20, ended by -1.
     */
    public static final void drawWrapped(Graphics g, int x, int y, int font, int width, String text, int tHyphen, int tDarkBg, int flags, boolean checkHyphens) {
        boolean hyphens = false;
        // Check if text requires hyphenation markers
        if (checkHyphens) {
            hyphens = AppTHQswcw.hasSoftHyphen(text);
        }
        int rows = AppTHQswcw.breakLines(font, width, text, tHyphen, tDarkBg);
        int offset = 0;
        int curTag = -1;
        for (int i = 0; i < 20; i++) {
            short len;
            if ((len = AppTHQswcw.shortBuffer[i]) < 0) {
                return;
            }
            int l = getFontHeight(curTag = AppTHQswcw.resolveTagState(curTag, text, offset, tHyphen, tDarkBg));
            // Flag bits follow the Graphics anchors. 2 (VCENTER) centres the block, e.g. y 0,
            // width 100, rows 40 and line height 10 give 0 + 50 - 20 + 5 = 35. 32 (BOTTOM) places
            // it from width and ignores y.
            if (i == 0) {
                if ((flags & 2) != 0) {
                    y = y + (width >> 1) - (rows >> 1) + (l >> 1);
                } else if ((flags & 32) != 0) {
                    y = width - rows + l;
                }
            }
            AppTHQswcw.drawTextLine(g, curTag, text, offset, len, -1, x, y, flags, hyphens, font);
            y += l;
            offset += len;
        }
    }

    /**
     * Fills shortBuffer with each line's character count and returns the summed line height. It
     * stops at 20 lines, at the end of the text or once the height reaches limit, and sets later
     * entries to -1. Returning limit + 1 when all 20 slots are used tells callers the text did not
     * fit.
     */
    public static final int breakLines(int font, int limit, String txt, int offset, int pos) {
        int w = 0;
        int i = 0;
        int j = 0;
        int len2 = -1;
        int len = txt.length();
        while (i < 20 && j < len && w < limit) {
            int h = getFontHeight(len2 = AppTHQswcw.resolveTagState(len2, txt, j, offset, pos));
            AppTHQswcw.shortBuffer[i] = (short) AppTHQswcw.findLineBreak(len2, font, txt, j);
            w += h;
            j += AppTHQswcw.shortBuffer[i];
            i++;
        }
        if (i >= 20) {
            return limit + 1;
        }
        while (i < 20) {
            AppTHQswcw.shortBuffer[i++] = -1;
        }
        return w;
    }

    /**
     * Returns how many characters from offset fit on one line of the given width, or 0 for an
     * empty string or an offset past the end. Tags in braces take no width. mapWidth2 only grows
     * here, keeping the widest width measured.
     */
    public static final int findLineBreak(int fntScale, int width, String str, int offset) {
        int len;
        if ((len = str.length()) >= 1 && offset < len) {
            boolean break2 = false;
            int ind = offset, hyphen = -1;
            // Looks back from two characters before offset for the alignment tag in force. With
            // offset below 2 nothing is scanned and the state is cleared.
            AppTHQswcw.updateTagState(str, offset - 2);
            int curLen = (charBuffer == 'i') ? 12 : 0; // Lines inside an {i} block start indented
            char ch;
            for (int prevChar = 0; !break2 && (curLen < width) && (ind < len);) {
                ch = str.charAt(ind);
                if (ch == '{') {
                    ind++;
                    while (ch != '}' && ind < len) {
                        if ((ch = str.charAt(ind)) == 't') // Tabulator!
                        {
                            // Tab stops fall every 12, so 30 becomes 36 and 36 becomes 48. Any 't'
                            // inside the braces counts.
                            curLen = ((curLen / 12) + 1) * 12;
                        }
                        ind++;
                    }
                    continue;
                }
                // A character's trailing gap is added only once another character follows, so the
                // last character on a line carries none.
                int prevLen = curLen + prevChar;
                prevChar = getCharTrail(fntScale, ch);
                curLen = prevLen + getCharAdvance(fntScale, ch);
                if (ch != ' ' && ch != '\t') {
                    // A '-' inside a word is a break point after itself. One that follows a space
                    // or a tag is not.
                    if (ind > 0 && ch == '-' && curLen < width) {
                        char ch2 = str.charAt(ind - 1);
                        if (ch2 != ' ' && ch2 != '}') {
                            hyphen = ind;
                            if (curLen > mapWidth2) {
                                mapWidth2 = curLen;
                            }
                        }
                        ind++;
                    } else if ((ch == 173 || ch == 8203) && curLen < width) {
                        hyphen = ind;
                        if (curLen > mapWidth2) {
                            mapWidth2 = curLen;
                        }
                        ind++;
                        // Soft hyphens and zero-width spaces mark a break point but take no width,
                        // so their advance and the previous trail are taken back.
                        curLen -= prevChar + getCharAdvance(fntScale, ch);
                    } else if (ch == '|') {
                        // '|' forces a break and stays counted in this line.
                        break2 = true;
                        ind++;
                    } else {
                        // A character that would overflow is not taken, so the loop ends with ind
                        // on it.
                        if (0 < curLen && curLen < width) {
                            ind++;
                        }
                    }
                } else {
                    if (ind < len - 1) {
                        char ch2;
                        // A space before a digit is a break point only after a non-digit, which
                        // keeps digit groups together. A space before ':', '?' or '!' is never
                        // one.
                        if ((ch2 = str.charAt(ind + 1)) >= '0' && ch2 <= '9') {
                            if (ind > 0 && ((ch = str.charAt(ind - 1)) < '0' || ch > '9')) {
                                hyphen = ind;
                                if (curLen > mapWidth2) {
                                    mapWidth2 = curLen;
                                }
                            }
                        } else if (ch2 != ':' && ch2 != '?' && ch2 != '!') {
                            hyphen = ind;
                            if (curLen > mapWidth2) {
                                mapWidth2 = curLen;
                            }
                        }
                    } else {
                        hyphen = ind;
                        if (curLen > mapWidth2) {
                            mapWidth2 = curLen;
                        }
                    }
                    ind++;
                }
            }
            if (!break2 && ind < len) {
                if ((ch = str.charAt(ind)) == ' ' || ch == '\t') {
                    while ((ch == ' ' || ch == '\t') && ind < len) {
                        ch = str.charAt(ind);
                        ind++;
                    }
                } else {
                    // Otherwise the line backs up to just after the last break point. Without one,
                    // the word is cut where it overflowed.
                    if (hyphen > -1) {
                        ind = hyphen + 1;
                    } // Word wrap at hyphen or between spaces
                }
            }

            if (curLen < width && curLen > mapWidth2) {
                mapWidth2 = curLen;
            }
            return ind - offset;
        }
        return 0;
    }

    public static final void drawLines(Graphics g, int x, int y, String str, int offset, short[] lengths, int indStart, int indOffset, int lines, int hyphen, int fnt, int bgtag, boolean hyphens) {
        int ind = offset;
        int l, h;
        int curLen = -1;
        for (int i = 0; i < lines; i++) {
            l = lengths[indOffset + i];
            // The alignment tag is taken from the end of this line before its font is resolved and
            // it is drawn.
            AppTHQswcw.updateTagState(str, ind + l - 2);
            curLen = AppTHQswcw.resolveTagState(curLen, str, ind, hyphen, fnt);
            h = getFontHeight(curLen);
            drawTextLine(g, curLen, str, ind, l, indStart, x, y, bgtag, hyphens, drawWidth(getCurrentRect()));
            y += h;
            ind += l;
        }
    }

    /**
     * Picks the font for the line at offset: hyphen when its paragraph starts with "{h}", else
     * fnt. A negative curTag means there is no earlier line, so the text is scanned back to the
     * nearest '|'. Once curTag is set, only a line right after '|' is checked again, and others
     * keep curTag.
     */
    public static final int resolveTagState(int curTag, String str, int offset, int hyphen, int fnt) {
        int len = str.length();
        if (curTag < 0) {
            if (len - offset > 2) {
                char ch1 = str.charAt(offset + 1);
                char ch2 = str.charAt(offset + 2);
                for (int j = offset; j >= 0; j--) {
                    char ch = str.charAt(j);
                    if (ch == '{' && ch1 == 'h' && ch2 == '}' && (j == 0 || str.charAt(j - 1) == '|')) {
                        return hyphen;   // Only when the "{h}" is at the beginning of a line
                    }
                    if (ch == '|') {
                        return fnt;
                    }
                    ch2 = ch1;
                    ch1 = ch;
                }
            }
            return fnt;
        } else {
            if (offset > 0 && str.charAt(offset - 1) != '|') // Any tag takes effect after the "|"
            {
                return curTag;
            }
            if (len - offset > 2 && str.charAt(offset) == '{' && str.charAt(offset + 1) == 'h' && str.charAt(offset + 2) == '}') {
                return hyphen;
            }
            return fnt;
        }
    }

    /**
     * Returns the index of the first "{ch}" at or after offset that ends before index lines, or
     * -1. E.g. "ab{r}cd" with offset 0 and lines 7 gives 2.
     */
    public static final int indexOfTag(String str, char ch, int offset, int lines) {
        int i = str.indexOf('{', offset);
        while (i >= offset && i < lines - 2) {
            if (str.charAt(i + 1) == ch && str.charAt(i + 2) == '}') {
                return i;
            }
            i = str.indexOf('{', i + 3);
        }
        return -1;
    }

    public static final boolean hasSoftHyphen(String str) {
        if (str.indexOf(173) < 0 && str.indexOf(8203) < 0) // Soft hyphen or zero-width space
        {
            return false;
        }
        return true;
    }

    /**
     * w is the width used for centre and right alignment. A non-negative indStart draws only that
     * many characters, while l2 keeps the full length for centring.
     */
    private static final void drawTextLine(Graphics g, int curTag, String str, int offset, int l, int indStart, int x, int y, int bgtag, boolean hyphens, int w) {
        int ln;
        int l2 = l;
        char ch;
        if (indStart >= 0) {
            l = indStart;
        }
        while (l > 0 && ((ch = str.charAt(offset + l - 1)) == ' ' || ch == '\t' || ch == '|')) // Remove spaces from end
        {
            l--;
        }
        if (hyphens) // Remove those used for hyphenation
        {
            StringBuffer hstr = new StringBuffer();
            char ch2;
            for (int j = 0; j < l; j++) {
                if ((ch2 = str.charAt(offset + j)) == 173 || ch2 == 8203) {
                    // At the line end a soft hyphen shows as '-' and a zero-width space as a
                    // space. Elsewhere both are dropped. The rebuilt string restarts at offset 0.
                    if (j == l - 1) {
                        if (ch2 == 173) {
                            hstr.append('-');
                        } else {
                            hstr.append(' ');
                        }
                    }
                } else {
                    hstr.append(ch2);
                }
            }
            str = hstr.toString();
            offset = 0;
            l = l2 = str.length();
        }
        // Text from {r} on is split off, and end includes the tag itself.
        int end = offset + l;
        int i = indexOfTag(str, 'r', offset, end);
        if (i >= offset) {
            end = i + 3;
        }
        // bgtag bits are Graphics anchors: 1 HCENTER, 4 LEFT, 8 RIGHT. A {c} block forces
        // centring, while {l} and {i} force left alignment.
        if (charBuffer != 0) {
            if (charBuffer == 'c') {
                bgtag = (bgtag | 1) & (~12);
            } else {
                bgtag = (bgtag | 4) & (~9);
                if (charBuffer == 'i') {
                    ln = str.indexOf("{i}", offset);
                    // The line holding the {i} tag is not indented unless the tag directly follows
                    // another one. This matches findLineBreak, which measures the block's later
                    // lines from 12.
                    boolean tagStartsHere = (offset < ln && ln < offset + l) ? str.charAt(ln - 1) != '}' : false;
                    if (!tagStartsHere) {
                        x += 12; // Indent lines of an {i} block
                    }
                }
            }
        }
        if ((bgtag & 1) != 0) // justify center align
        {
            // Centring moves x by half the free width, e.g. w 128 and text 60 give x + 34. The
            // anchor then becomes LEFT because the line is drawn in pieces.
            x += (w - measureSubstring(curTag, str, offset, l2)) >> 1;
            bgtag = bgtag & (~1) | 4;
        } else if ((bgtag & 8) != 0) // right align
        {
            x += w;
        }
        ln = offset;

        i = str.indexOf('{', ln);
        while (i >= 0 && i < end) {
            // drawObject returns the width drawn, which moves x for the next piece.
            x += drawObject(curTag, g, str, ln, i - ln, x, y, bgtag);
            // Skip to after the closing '}'
            if ((ln = str.indexOf('}', ln)) < 0 || ln >= end) {
                ln = end;
                break;
            }
            if ((str.charAt(ln - 1)) == 't') {
                x = ((x / 12) + 1) * 12;
            }
            i = str.indexOf('{', ++ln);
        }

        drawObject(curTag, g, str, ln, end - ln, x, y, bgtag);

        if (end < offset + l) { // Draw the part after {r} right-aligned
            // The right part is drawn with anchor 24 (RIGHT | TOP) at x 0, so it ends at w. The
            // block tag is cleared for the call so it cannot override that anchor, then restored.
            char tag = charBuffer;
            charBuffer = 0;
            drawTextLine(g, curTag, str, end, l + offset - end, indStart, 0, y, 24, hyphens, w);
            charBuffer = tag;
        }
    }

    /**
     * Sets charBuffer to the nearest {l}, {c} or {i} tag at or before offset within the paragraph.
     * It becomes 0 when a '|' or the start of the text comes first, or when offset is negative.
     */
    private static final void updateTagState(String str, int offset) {
        char ch;
        for (int i = offset; i >= 0; i--) {
            if ((ch = str.charAt(i)) == '|') {
                charBuffer = 0;
                return;
            }
            if (ch == '}' && i > 1 && str.charAt(i - 2) == '{') {
                char ch2 = str.charAt(i - 1);
                if (ch2 == 'l' || ch2 == 'c' || ch2 == 'i') {
                    charBuffer = ch2;
                    return;
                }
            }
        }
        charBuffer = 0;
    }
    //</editor-fold>

    public static ScrollingText newBlock() {
        return new ScrollingText(0);
    }

    public static void initData() {
        setSlot(newBlock(), 0, 4785177689456752L, 1, 1, 15);
        setSlot(newBlock(), 1, 1407739963506743L, 1, 1, 15);
        setSlot(newBlock(), 2, 1407739963506743L, 4, 4, 15);
    }

    //<editor-fold defaultstate="collapsed" desc="Dynamic menu assignment">
    public final String describeState() {
        switch (getStateId()) {
            case 69:
                return getStatusLine();
            case 2:
                return getMessage();
            case 62:
                return getTitleText();
            case 26:
                return getAppNameAndVersion();
            case 51:
                return getHelpLabel();
            case 53:
                return getLastMessage();
            case 52:
                return getStatusLabel();
            case 56:
                return getScoreLabel();
            case 54:
                return getExitLabel();
            case 66:
                return currentMessageText();
            case 67:
                return currentMessageText2();
            case 65:
                return getHintText();
            case 41:
                return getRankLabel();
            case 42:
                return getLevelLabel();
        }
        return null;
    }

    //</editor-fold>
    public static final int getStatValue() {
        switch (getStateId()) {
            case 4:
                return colCount;
            case 9:
                return cursorX3;
            case 12:
                return cursorY2;
            case 13:
                return cursorRow4;
            case 34:
                return flagSelected;
            case 35:
                return flagSelected;
            case 45:
                return cursorX3;
            case 60:
                return bonus2;
            case 63:
                return bonus2;
        }
        return getCurrentSlotValue();
    }

    public static final void setStatValue(int s) {
        // The old value is read before the write, so refreshScene runs only on a real change.
        int oldValue = getStatValue();
        switch (getStateId()) {
            case 4:
                colCount = s;
                break;
            case 9:
                cursorX3 = s;
                break;
            case 12:
                cursorY2 = s;
                break;
            case 13:
                cursorRow4 = s;
                break;
            case 34:
                flagSelected = s;
                break;
            case 35:
                flagSelected = s;
                break;
            case 45:
                cursorX3 = s;
                break;
            case 60:
                bonus2 = s;
                break;
            case 63:
                bonus2 = s;
                break;
            default:
                setCurrentSlotValue(s);
                break;
        }
        if (s != oldValue) {
            refreshScene();
        }
    }

    public static final int getStatAlt() {
        switch (getStateId()) {
            case 4:
                return getItemCount();
            case 9:
                return getAttackMissedValue();
            case 12:
                return getLevelMode();
            case 13:
                return getCurrentCount();
            case 34:
                return getFlagSValue();
            case 35:
                return getFlagSValue();
            case 45:
                return getAttackMissedValue();
            case 60:
                return getFrameCount();
            case 63:
                return getFrameCount();
        }
        return getQueuedCount();
    }

    public static final String getStatText(int y) {
        switch (getStateId()) {
            case 4:
                return getEntry(y);
            case 9:
                return getItemLabel(y);
            case 12:
                return getNameText(y);
            case 13:
                return getPageLabel(y);
            case 34:
                return getLabel(y);
            case 35:
                return getLabel(y);
            case 45:
                return getItemLabel(y);
            case 60:
                return getLabelText(y);
            case 63:
                return getLabelText(y);
        }
        return getSlotLabel(y);
    }

    //<editor-fold defaultstate="collapsed" desc="Thread code">
    // <editor-fold defaultstate="collapsed" desc="runTask() - Runs chosen thread job">
    public final void runTask(int y) {
        // The job follows the thread slot: 1 watches for idle gaps, 2 loads, 3 calls openUrl, and
        // 0 does nothing.
        switch (y) {
            case 0:
                return;
            case 1:
                runPauseLoop();
                return;
            case 2:
                startLoading();
                return;
            case 3:
                openUrl();
                return;
        }
    }
    // </editor-fold>

    public final void run() {
        int y;
        synchronized (threads) {
            if ((y = findThreadIndex()) == -1) {
                return;
            }
        }
        // Exceptions from a job are swallowed so the slot is still released below.
        try {
            runTask(y);
        } catch (Exception e) {
        }
        // The slot is cleared only if it still holds this thread, so a replacement started for the
        // same slot meanwhile is not erased.
        synchronized (threads) {
            if (!isThreadStale(y)) {
                clearThread(y);
            }
        }
    }

    /**
     * Has this thread been replaced?
     */
    public static final boolean isThreadStale(int y) {
        boolean b;
        synchronized (threads) {
            // Each worker finds its job by looking itself up in threads. A thread that is in no
            // slot does nothing.
            b = threads[y] != Thread.currentThread();
        }
        return b;
    }

    public static final void clearThread(int y) {
        synchronized (threads) {
            threads[y] = null;
        }
    }

    public static final void startThread(int y) {
        startThreadWithPriority(y, 1);
    }

    /**
     * The thread is stored in its slot before start(), so run() can always find its own index.
     * Priority 1 equals Thread.MIN_PRIORITY.
     */
    public static final void startThreadWithPriority(int y, int pri) {
        Thread thread;
        (thread = new Thread(instance)).setPriority(pri);
        synchronized (threads) {
            threads[y] = thread;
        }
        thread.start();
    }

    /**
     * Retrieves the correct index of your thread in the "threads" array
     */
    private static final int findThreadIndex() {
        Thread me = Thread.currentThread();
        for (int i = 0; i < 4; i++) {
            if (threads[i] == me) {
                return i;
            }
        }
        return -1;
    }

    public static void sleepMillis(int delay) {
        // Busy-waits with yield, in SeededRandom.currentTime() units. Comparing the difference
        // rather than the times keeps the check correct across int wraparound.
        int time = (int) SeededRandom.currentTime();
        do {
            Thread.yield();
        } while (time + delay - (int) SeededRandom.currentTime() > 0);
    }
    // </editor-fold>

    public void destroyApp(boolean tmp) {
        shutdown();
    }

    public void startApp() {
        startGame();
    }

    public final void startLoading() {
        try {
            sleepMillis(500);
        } catch (Exception e) {
        }
        // This runs on slot 2. The idle watcher on slot 1 starts before any loading.
        startThread(1);
        loadFonts();
        loadResources();
        initData();
        loadData();
        initGraphics();
        // Keep the splash screens up until their time has run out
        int remain = 9000;
        remain -= getElapsedTicks();
        while (remain >= 100) {
            try {
                sleepMillis(remain);
            } catch (Exception e) {
            }
            remain = 9000 - getElapsedTicks();
        }
        // The key event and the loaded flag are set together under lock, so no other locked code
        // sees one without the other.
        synchronized (lock) {
            fireKey(76);
            loaded = true;
        }
    }

    public static void startSecondaryLoader() {
        startThread(2);
    }

    public static final void initStrings() {
        // Each label lists one text per language, comma-separated, in the same order. Label 4 has
        // text only in the first position.
        labels[3] = "Resume,Wzn\u00f3w,Pokra\u010d.,Devam Et,\u0414\u0430\u043b\u0435\u0435";
        labels[0] = "Paused,Pauza,Pauza,Durdur,\u041f\u0430\u0443\u0437\u0430";
        labels[2] = "Exit,Wyj\u015bcie,Konec,Terket,\u0412\u044b\u0445\u043e\u0434";
        labels[1] = "Select,Zaznacz,Vybrat,Se\u00e7,\u0412\u044b\u0431\u043e\u0440";
        labels[4] = "The game is not playable in this mode. Please rotate your display.,,,,";
    }

    //<editor-fold defaultstate="collapsed" desc="Loading routines">
    public static void updateSplash() {
        drawSplash2();
    }

    public static void clearSplashImages() {
        icons = null;
    }

    public static final void loadSplashImages() {
        icons = new Image[3];
        for (int i = 0; i < 3; i++) {
            icons[i] = loadImage(passThrough("/splash" + (i + 1) + ".png"));
        }
        initTables();
    }

    private static final void drawSplash2() {
        int time = getElapsedTicks();
        int newFrame = bannerX;

        // Each splash stays 3000 ticks, and frame 2 is the last.
        if (time - bannerY > 3000 && newFrame < 2) {
            newFrame++;
        }

        // Redraws only when the frame changes or input is pending.
        if (!hasPendingInput() && newFrame == bannerX) {
            return;
        }
        drawSplashBackground(newFrame);
        // Anchor 3 (HCENTER | VCENTER) centres the image on the 128 by 160 screen.
        screenGraphics.drawImage(icons[newFrame], 64, 80, 3);

        if (AppTHQswcw.bannerX != newFrame) {
            AppTHQswcw.bannerX = newFrame;
            bannerY = time;
            if (AppTHQswcw.bannerX > 0) {
                // The image just left is dropped so it can be collected. The last one stays until
                // clearSplashImages.
                icons[AppTHQswcw.bannerX - 1] = null;
            }
        }
    }

    // Fill the background, light grey behind the last splash
    private static final void drawSplashBackground(int frame) {
        // 16777215 is 0xFFFFFF and 15658734 is 0xEEEEEE. Only frame 2 gets the grey.
        int col = (frame == 1 || frame != 2) ? 16777215 : 15658734;
        setClipRect(screenGraphics, 0, 0, 128, 160);

        setColor(screenGraphics, col);
        fillRectIfValid(screenGraphics, 0, 0, 128, 160);
    }
    //</editor-fold>

    public void pauseApp() {
        synchronized (lock) {
            suspendGame();
        }
    }

    private static boolean canAutoResume() {
        return true;
    }

    /**
     * Runs until this thread is replaced, checking for long gaps between calls.
     */
    public static void runPauseLoop() {
        // Polls every 200 ms until another thread takes slot 1.
        while (!isThreadStale(1)) {
            checkIdleTimeout();
            try {
                Thread.sleep(200);
            } catch (Exception e) {
            }
        }
    }

    public static void checkIdleTimeout() {
        long now = System.currentTimeMillis();
        // A gap of over 3000 ms between polls pauses the game. A lastFrameTime of 0 means there is
        // no earlier poll, so the first call only records the time.
        if (lastFrameTime != 0 && now - lastFrameTime > 3000 && canAutoResume()) {
            suspendGameSync();
            lastFrameTime = 0;
        }
        lastFrameTime = now;
    }

    public static final void advanceTurn() {
        synchronized (lock) {
            turnCount++;
            SeededRandom.advance();
            updateChannels();
        }
    }

    public static final void resumeIfSuspended() {
        synchronized (lock) {
            if (finished2) {
                resumeGame();
            }
        }
    }

    public static final void pauseGame() {
        synchronized (lock) {
            suspendGame();
        }
    }

    public static final void resumeGame() {
        // The argument is unused, and this only leaves the paused state.
        setRunState(false);
    }

    //<editor-fold defaultstate="collapsed" desc="Rendering routines">
    public static final void renderFrame(Graphics g, int w, int h) {
        synchronized (lock) {
            paintFrame(g, w, h);
            // The pause panel is drawn only while paused and not finished2.
            if (isPaused() && !finished2) {
                drawHud(g);
            }
            drawHelp(g, w, h);
            drawText(g, w, h);
        }
    }

    private static final void drawHud(Graphics g) {
        // The panel is 53 high, so it starts at 107 on the 160-high screen.
        int y = max(44, 53);
        g.setFont(createDefaultFont());
        setColor(g, 1118481);
        fillRectIfValid(g, 0, 160 - y, 128, y);
        setColor(g, 13421772);
        drawClippedLine(g, 1, 160 - y + 2, 126, 160 - y + 2);
        // Anchor 17 is TOP | HCENTER, and 36 is BOTTOM | LEFT.
        g.drawString(getLocalizedText(0), 64, 160 - y + 6, 17);
        g.drawString(getLocalizedText(3), 2, 158, 36);
    }

    //</editor-fold>
    public static final boolean isPaused() {
        return runState == 2;
    }

    /**
     * Held keys are cleared in any state. Only a paused game (runState 2) goes back to running,
     * restarting timer and audio and repainting.
     */
    public static final void setRunState(boolean v) {
        clearHeld();
        clearHeldBits();
        if (runState == 2) {
            runState = 1;
            pressLeft();
            instance.startTimer();
            resumeAudio();
            requestRepaint(true);
            screen.onStateChanged();
        }
    }

    public static final void suspendGame() {
        // Ignored while loading, and only a running game (runState 1) is paused.
        if (loading) {
            return;
        }
        if (runState == 1) {
            runState = 2;
            clearHeld();
            clearHeldBits();
            pauseAudio();
            requestRepaint(true);
            pressRight();
            instance.stopTimer();
            screen.onStateChanged();
        }
    }

    public static final void suspendGameSync() {
        synchronized (lock) {
            suspendGame();
        }
    }

    public final void shutdown() {
        synchronized (lock) {
            // Input and timer are stopped in any case, but resetAll runs only after loading.
            pressFire();
            pauseTimer();
            // Nothing more to release before loading has finished
            if (!loaded) {
                return;
            }
            resetAll();
        }
    }

    public final void startGame() {
        synchronized (lock) {
            // MIDP calls startApp again after each pauseApp, so setup runs only while runState is
            // 0. runState is set to 2 first so that setRunState performs the switch to running
            // with its timer and audio start.
            if (runState == 0) {
                runState = 2;
                initialize(this);
                initStrings();
                createTimer();
                loadDatabase();
                setRunState(true);
                display.setCurrent(screen);
                loadSplashImages();
            }
        }
    }

    public static final int getTimeTicks() {
        return actionPad.seed;
    }

    // Ticks since the start time, capped at the end time
    public static final int getElapsedTicks() {
        // The result is capped at bestDistance - baseTime. With baseTime 1000, bestDistance 5000
        // and 7000 ticks, it gives 4000.
        return min(getTimeTicks() - baseTime, bestDistance - baseTime);
    }

    public static final int getStateId() {
        return currentScene;
    }
}
