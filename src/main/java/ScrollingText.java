/*
 * Lays out and animates a block of text inside a packed screen area in one of three modes. Mode 1
 * scrolls by pixels, automatically once enabled and by input before that; mode 2 reveals the
 * visible lines one character at a time; other modes step whole lines by input. The text, its
 * cached line lengths and all scroll positions are static, so all instances share one text, while
 * an instance holds its area, fonts, mode and flags. Callers run init, then setText, then tick
 * each frame and draw on repaint, with advance paging forward; layout recomputes the visible lines
 * after each position change.
 */
import javax.microedition.lcdui.Graphics;

final class ScrollingText {
  int mode;
  
  private int areaWidth;
  
  private int areaHeight;
  
  private int font;
  
  private int headingFont;
  
  private int command;
  
  long textArea;
  
  private boolean started = false;
  
  boolean centered = false;
  
  boolean repeat = false;
  
  private boolean paused = false;
  
  private static String text;
  
  private static int textLength;
  
  private static int startIndex;
  
  static int visibleCount;
  
  private static int textOffset;
  
  /**
   * Cached character length of each wrapped line, -1 until layout measures it; at most 156 lines
   * are handled.
   */
  private static short[] lineLengths = new short[156];
  
  private static int lastTick;
  
  private static int pixelOffset;
  
  private static int leadIn;
  
  private static int extraDelay;
  
  private static int revealedChars;
  
  private static int revealLine;
  
  private static int revealOffset;
  
  private static int revealY;
  
  private static boolean scrolling;
  
  private static boolean hasSoftHyphens;
  
  ScrollingText(int mode) {
    this.mode = mode;
  }
  
  final int getMode() {
    return this.mode;
  }
  
  final void enable(boolean value) {
    this.started = true;
    lastTick = AppTHQswcw.getTimeTicks();
  }
  
  static final int getLeadIn() {
    return leadIn;
  }
  
  static final void clearExtraDelay(int value) {
    extraDelay = 0;
  }
  
  public final void draw(Graphics graphics) {
    Graphics g = graphics;
    ScrollingText scroller = this;
    AppTHQswcw.drawPackedAt(this.textArea, 0, 0);
    // Graphics anchors: 17 is HCENTER|TOP and 20 is LEFT|TOP.
    int align = scroller.centered ? 17 : 20;  
    if (scroller.mode == 2 && !scroller.isAtEnd()) {
      // Lines already revealed are drawn only on a full repaint; the line being typed is always
      // drawn, at revealY with revealedChars characters (-1 draws whole lines).
      if (AppTHQswcw.isFullRepaint())
        AppTHQswcw.drawLines(g, 0, 0, text, textOffset, lineLengths, -1, startIndex, revealLine - startIndex, scroller.headingFont, scroller.font, align, hasSoftHyphens); 
      AppTHQswcw.drawLines(g, 0, revealY, text, revealOffset, lineLengths, revealedChars, revealLine, 1, scroller.headingFont, scroller.font, align, hasSoftHyphens);
    } else {
      // pixelOffset rests at -1, and one is added so an unscrolled text draws at leadIn.
      AppTHQswcw.drawLines(g, 0, pixelOffset + leadIn + 1, text, textOffset, lineLengths, -1, startIndex, visibleCount, scroller.headingFont, scroller.font, align, hasSoftHyphens);
    } 
    AppTHQswcw.popClipRect();
  }
  
  public final void advance() {
    if (!isAtEnd()) {
      // Skipping the reveal: the length of each line passed over is added, so revealOffset stays
      // at the start of the last visible line, which is then shown complete.
      for (int i = revealLine; i < startIndex + visibleCount - 1; i++)
        revealOffset += this.lineLengths[i]; 
      revealLine = startIndex + visibleCount - 1;
      revealedChars = this.lineLengths[revealLine];
    } else {
      // A pending lead-in is dropped first, so one advance brings a repeating text into place and
      // the next pages it.
      if (leadIn > 0) {
        leadIn = 0;
      } else {
        startIndex += visibleCount;
        if (this.mode == 2) {
          revealedChars = 0;
          for (int i = revealLine; i < startIndex; i++)
            revealOffset += this.lineLengths[i]; 
          revealLine = startIndex;
          revealY = 0;
        } 
        if (this.mode == 1) {
          pixelOffset = -1;
          // In mode 1 the last counted line may be only partly visible, so stepping back one line
          // makes it the new top line.
          startIndex--;
        } 
      } 
      layout();
    } 
    lastTick = AppTHQswcw.getTimeTicks();
    AppTHQswcw.requestRepaint(true);
  }
  
  private boolean isAtEnd() {
    boolean atEnd = true;
    if (this.mode == 2) {
      boolean onLastLine = (revealLine >= startIndex + visibleCount - 1) ? true : false;
      boolean lineDone = (revealedChars >= this.lineLengths[revealLine]) ? true : false;
      atEnd = (onLastLine && lineDone) ? true : false;
    } 
    return atEnd;
  }
  
  public static boolean isScrolling() {
    return scrolling;
  }
  
  public static boolean isScrolledOff() {
    return (startIndex > 0 || pixelOffset < -1);
  }
  
  public final int getCommand() {
    ScrollingText scroller = this;
    // The command is offered only before auto-scroll starts and while there is more to scroll or
    // reveal; otherwise -128 is returned.
    return (scrolling || !isAtEnd()) ? (!scroller.started ? scroller.command : -128) : -128;
  }
  
  final void init(long area, int font, int headingFont, int command) {
    this.textArea = area;
    this.areaWidth = AppTHQswcw.unpackWidth(area);
    this.areaHeight = AppTHQswcw.unpackHeight(area);
    this.font = font;
    this.headingFont = headingFont;
    startIndex = 0;
    textOffset = 0;
    scrolling = true;
    this.command = command;
    // A new area width or font changes where lines break, so the cache is cleared.
    clearLineLengths();
  }
  
  final void setText(String value) {
    text = value;
    // e.g. "Hi| " has length 4 and gives textLength 2 after the loop below.
    textLength = value.length();
    // trailing separators and spaces are not counted
    for (int i = value.length() - 1; i >= 0; i--) {
      char c = value.charAt(i);
      if (c != '|' && c != ' ')
        break; 
      textLength--;
    } 
    hasSoftHyphens = AppTHQswcw.hasSoftHyphen(value);
    clearLineLengths();
    ScrollingText scroller = this;
    startIndex = 0;
    textOffset = 0;
    scrolling = true;
    pixelOffset = -1;
    if (scroller.repeat) {
      // A repeating text starts a full area height (plus any extra delay) below the top and
      // scrolls in by itself.
      leadIn = scroller.areaHeight + extraDelay;
      scroller.enable(true);
    } else {
      leadIn = 0;
    } 
    revealedChars = 0;
    revealLine = 0;
    revealOffset = 0;
    revealY = 0;
    lastTick = AppTHQswcw.getTimeTicks();
    scroller.layout();
  }
  
  static String getText() {
    return text;
  }
  
  static void clearText() {
    text = null;
    textLength = 0;
  }
  
  
  final void tick() {
    switch (this.mode) {
      case 1: {
        ScrollingText scroller = this;
        if (!scroller.started) {
          int action = AppTHQswcw.getInputState();
          int oldOffset = pixelOffset;
          int oldLeadIn = leadIn;
          // Height of the top line, in the font its tags select.
          int lineHeight = AppTHQswcw.getFontHeight(AppTHQswcw.resolveTagState(-1, text, textOffset, scroller.headingFont, scroller.font));
          // Input 1 moves back and input 4 moves forward, two pixels per tick; while lead-in
          // remains, it takes the movement instead of the pixel offset.
          if (leadIn > 0) {
            if (action == 1 && isScrolledOff()) {
              leadIn += 2;
            } else if (action == 4 && scrolling) {
              leadIn -= 2;
            } 
          } else if (action == 1 && isScrolledOff()) {
            pixelOffset += 2;
          } else if (action == 4 && scrolling) {
            pixelOffset -= 2;
          } 
          if (pixelOffset != oldOffset) {
            if (pixelOffset < oldOffset) {
              if (scrolling) {
                // Crossing a line boundary: e.g. line height 12 and pixelOffset -13 move to the
                // next line with pixelOffset -1.
                if (lineHeight + pixelOffset < 0) {
                  startIndex++;
                  pixelOffset = lineHeight + pixelOffset;
                } 
              } else {
                // With nothing more to scroll, forward movement is undone.
                pixelOffset = oldOffset;
              } 
            } else if (pixelOffset >= 0) {
              if (startIndex > 0) {
                startIndex--;
                computeOffset();
                pixelOffset = -AppTHQswcw.getFontHeight(AppTHQswcw.resolveTagState(-1, text, textOffset, scroller.headingFont, scroller.font)) + pixelOffset;
              } else {
                pixelOffset = -1;
              } 
            } 
          } 
          if (pixelOffset != oldOffset || leadIn != oldLeadIn) {
            scroller.layout();
            AppTHQswcw.requestRepaint(true);
          } 
          return;
        } 
        int now = AppTHQswcw.getTimeTicks();     
        if (scrolling) {
          // At least one pixel per tick; e.g. 90 ticks since the last step at speed 30 move 3
          // pixels.
          int step = AppTHQswcw.max((now - lastTick) / AppTHQswcw.speed, 1);
          lastTick = now;            
          if (leadIn > 0) {
            leadIn -= step;
          } else {
            pixelOffset -= step;
            int lineHeight = AppTHQswcw.getFontHeight(AppTHQswcw.resolveTagState(-1, text, textOffset, scroller.headingFont, scroller.font));
            if (lineHeight + pixelOffset < 0) {
              startIndex++;
              pixelOffset = lineHeight + pixelOffset;
            } 
          } 
          scroller.layout();
          AppTHQswcw.requestRepaint(true);
        } 
        return; 
      }
      case 2: {
        ScrollingText scroller = this;
        if (isAtEnd())
          return; 
        // A finished line moves the reveal down by its height and onto the next line; otherwise
        // one character appears per 30 ticks.
        boolean lineDone = (revealedChars >= this.lineLengths[revealLine]) ? true : false;
        if (lineDone) {
          revealedChars = 0;
          revealY += AppTHQswcw.getFontHeight(AppTHQswcw.resolveTagState(-1, text, revealOffset, scroller.headingFont, scroller.font));
          revealOffset += this.lineLengths[revealLine];
          revealLine++;
        } else {
          int now = AppTHQswcw.getTimeTicks();
          int steps = (now - lastTick) / 30;
          revealedChars = AppTHQswcw.min(revealedChars + steps, this.lineLengths[revealLine]);
          // lastTick moves only when a character was added, so ticks shorter than 30 add up
          // instead of being lost; e.g. 70 ticks give 2 characters.
          if (steps > 0)
            lastTick = now; 
        } 
        if (scroller.isAtEnd()) {
          AppTHQswcw.refreshScene();
          AppTHQswcw.requestRepaint(true);
        } else {
          AppTHQswcw.requestRepaint(false);
        } 
        return;
      }
      default: {
        ScrollingText scroller = this;
        int now;
        // Line stepping repeats at most once per 800 ticks; the result is negative until then.
        if ((now = AppTHQswcw.timeIfElapsed(lastTick, 800)) >= 0) {
          int action = AppTHQswcw.getInputState();
          int oldStart = startIndex;
          if (action == 1) {
            startIndex--;
          } else if (action == 4) {
            startIndex++;
          } 
          // Stepping stops at the first line, and forward steps stop once the end of the text is
          // on screen.
          if (startIndex < 0) {
            startIndex = 0;
          } else if (startIndex > oldStart && !scrolling) {
            startIndex = oldStart;
          } 
          if (startIndex != oldStart) {
            scroller.layout();
            AppTHQswcw.requestRepaint(true);
            lastTick = now;
          } 
        } 
        return;
      }
    } 
  }
  
 
  private void layout() {
    // At rest pixelOffset is -1, so the first line starts at height 0; a lower offset lets the top
    // line start partly above the area.
    int filledHeight = pixelOffset + 1;
    visibleCount = 0;
    computeOffset();
    int offset = textOffset;
    int lineFont = -1;
    while (offset < textLength && filledHeight < this.areaHeight && 
      startIndex + visibleCount < 156) {
      lineFont = AppTHQswcw.resolveTagState(lineFont, text, offset, this.headingFont, this.font);
      // Each line is measured once, when layout first reaches it.
      if (this.lineLengths[startIndex + visibleCount] < 0)
        this.lineLengths[startIndex + visibleCount] = (short)AppTHQswcw.findLineBreak(lineFont, this.areaWidth, text, offset); 
      filledHeight += AppTHQswcw.getFontHeight(lineFont);
      // Mode 1 counts a line that runs past the bottom and is drawn cut off, but does not move
      // offset past it; other modes count only lines that fit fully.
      if ((this.mode == 1) ? (filledHeight < this.areaHeight) : (filledHeight <= this.areaHeight)) {
        offset += this.lineLengths[startIndex + visibleCount];
        if (this.mode != 1)
          visibleCount++; 
      } 
      if (this.mode == 1)
        visibleCount++; 
      AppTHQswcw.indexOfTag(text, 'p', offset - this.lineLengths[startIndex + visibleCount - 1], offset);
    } 
    // Scrolling continues while text remains below, or while a repeating mode 1 text has its top
    // line short of the end, so the text scrolls fully out.
    if (offset < textLength && startIndex + visibleCount < 156) {
      setScrolling(true);
    } else if (this.mode == 1 && this.repeat && textOffset < textLength) {
      setScrolling(true);
    } else {
      setScrolling(false);
    } 
  }
  
  private static void computeOffset() {
    textOffset = 0;
    // Sums the cached lengths of the lines above startIndex, which layout measured as they were
    // shown.
    for (int i = 0; i < startIndex; i++)
      textOffset += lineLengths[i]; 
  }
  
  private static void setScrolling(boolean value) {
    if (value != scrolling) {
      // The scene is refreshed only when the flag actually changes.
      scrolling = value;
      AppTHQswcw.refreshScene();
    } 
  }
  
  private static void clearLineLengths() {
    for (int i = 0; i < 156; i++)
      lineLengths[i] = -1; 
  }
}
