import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class AppTHQswcw extends MIDlet implements Runnable {
   public static int baseValue = 70;
   public static int modeValue;
   private static final int[] flagTable = new int[16];
   private static int[] markers = {-1, -1, -1};
   private static final int[] dataTable = new int[377];
   public static final int[] lookupTable = new int[129];
   public static int index;
   public static int state;
   public static int subState;
   public static int mode;
   public static short[] shortTable;
   private static ScrollingText currentBlock;
   public static final int limit;
   public static final byte[] fixedData;
   public static final byte[] layoutData;
   public static final byte[] charData;
   public static final byte[] keyData;
   public static boolean enabled;
   public static int statusMode;
   public static boolean sessionFlag;
   public static int[] choiceIndices;
   public static int startX;
   public static int startY;
   public static int endX;
   public static int endY;
   public static int speedX;
   public static int speedY;
   private static int lastRow;
   private static int lastCol;
   private static int savedClipWidth;
   private static int savedClipHeight;
   private static int outerClipX;
   private static int outerClipY;
   private static int outerClipWidth;
   private static int outerClipHeight;
   public static int hoverY2;
   public static String fallbackText;

   public static final void ensureBuffer(int length, int startColor, int endColor) {
      // The gradient is rebuilt only when the length or either colour differs from the cached
      // values.
      if (bufferData == null || length != bufferLength || bufferParamA != startColor || bufferParamB != endColor) {
         bufferData = new int[length];
         bufferLength = length;
         bufferParamA = startColor;
         bufferParamB = endColor;
         buildGradient(startColor, endColor, bufferData);
      }
   }

   public static final void drawSegments(Graphics g, int x, int y, int width, int height, int topColor, int bottomColor) {
      // height must be at least 3, or bands is zero and the division below throws. A height of 53
      // gives 17 bands of 3 pixels and leaves the last 2 rows unfilled.
      int bands = height / 3;
      ensureBuffer(bands, topColor, bottomColor);
      int bandHeight = height / bands;

      for(int band = 0; band < bands; ++band) {
         setColor(g, bufferData[band]);
         fillRectIfValid(g, x, y + band * bandHeight, width, bandHeight);
      }
   }

   // Draws a triangle of lines that shrink by two pixels per step, along the side given by 'side'.
   public static void drawFallingSnow(Graphics g, int x, int y, int width, int height, int color, int side) {
      setColor(g, color);
      // Sides 1 and 4 draw horizontal lines starting at width - 1 long. Other sides draw vertical
      // lines starting at height - 1 long.
      int length = side != 1 && side != 4 ? height - 1 : width - 1;
      int step = 0;

      // A starting length of 4 gives lines of 4, 2 and 0, that is length / 2 + 1 lines.
      while(length >= 0) {
         // Sides 2 and 4 start at the near edge, while the others start at height - 1 and move
         // inward. The offset comes from height even for horizontal lines.
         int offset = side != 4 && side != 2 ? height - step - 1 : step;
         if (side != 1 && side != 4) {
            drawLine(g, x + offset, y + step, x + offset, y + step + length);
         } else {
            drawLine(g, x + step, y + offset, x + step + length, y + offset);
         }

         length -= 2;
         ++step;
      }
   }

   /**
    * There is a single saved slot, and a second save overwrites it. Nesting one level deeper uses
    * saveOuterClip, which has its own slot.
    */
   public static final void saveClip(Graphics g) {
      lastRow = g.getClipX();
      lastCol = g.getClipY();
      savedClipWidth = g.getClipWidth();
      savedClipHeight = g.getClipHeight();
   }

   public static final void restoreClip(Graphics g) {
      setClipRect(g, lastRow, lastCol, savedClipWidth, savedClipHeight);
   }

   public static final void saveOuterClip(Graphics g) {
      outerClipX = g.getClipX();
      outerClipY = g.getClipY();
      outerClipWidth = g.getClipWidth();
      outerClipHeight = g.getClipHeight();
   }

   public static final void restoreOuterClip(Graphics g) {
      setClipRect(g, outerClipX, outerClipY, outerClipWidth, outerClipHeight);
   }

   // Draws an edge marker pointing at a target outside the 128x160 screen.
   public static final void drawOffscreenMarker(int targetX, int targetY, int originX, int originY) {
      // The side edges are tried first, and a marker drawn there returns. Otherwise the top or
      // bottom edge is tried.
      if (targetX > 128) {
         int dx = targetX - originX;
         if (dx != 0) {
            int dy = originY - targetY;
            int edgeY;
            // This finds where the origin-to-target line crosses x = 128. Origin (64, 80) and
            // target (192, 16) give dx 128, dy 64 and edgeY 80 - 64 * 64 / 128 = 48.
            if ((edgeY = originY - dy * (128 - originX) / dx) >= 0 && edgeY < 160) {
               // Marker positions are clamped 3 pixels in from each edge.
               drawFrame(screenGraphics, 58, 125, clamp(edgeY, 3, 157));
               return;
            }
         }
      } else if (targetX < 0) {
         int dx = originX - targetX;
         if (dx != 0) {
            int dy = originY - targetY;
            int edgeY;
            if ((edgeY = originY - dy * (128 - originX) / dx) >= 0 && edgeY < 160) {
               drawFrameAt(screenGraphics, 58, 3, clamp(edgeY, 3, 157), 2);
               return;
            }
         }
      }

      if (targetY < 0) {
         int dy = targetY - originY;
         if (dy != 0) {
            int edgeX = originX - (targetX - originX) * originY / dy;
            drawFrameAt(screenGraphics, 58, clamp(edgeX, 3, 125), 3, 3);
         }
      } else if (targetY > 160) {
         int dy = originY - targetY;
         if (dy != 0) {
            int edgeX = originX - (targetX - originX) * originY / dy;
            drawFrameAt(screenGraphics, 58, clamp(edgeX, 3, 125), 157, 1);
         }
      }
   }

   public static final void drawSpinner(Graphics g, int x, int y, int progress, int total, int size, int color) {
      int radius = 3 * size / 5;
      // total must not be zero.
      int scaled = sinMul((progress << 8) / total, radius);
      int ring = 4;

      while(--ring >= 0) {
         // Each of the four rings is 12 pixels narrower than the next. Small scaled values make
         // the widths zero or negative.
         int outerWidth = scaled - ring * 12;
         // An outerWidth of 64 gives one rect of 48 by 48 and one of 64 by 36, which together form
         // a cross.
         int innerWidth = outerWidth * 3 >> 2;
         int outerHeight = innerWidth * 3 >> 2;
         int innerHeight = outerWidth * 3 >> 2;
         setColor(g, color);
         fillRectIfValid(g, x - (outerWidth >> 1), y - (outerHeight >> 1), outerWidth, outerHeight);
         fillRectIfValid(g, x - (innerWidth >> 1), y - (innerHeight >> 1), innerWidth, innerHeight);
      }
   }

   public static boolean isSessionActive() {
      ScrollingText slot = getCurrentSlot();
      return slot == null ? false : ScrollingText.isHighlightA();
   }

   public static final boolean drawMenuPanel(long panelRect, long firstRect, long secondRect, int offsetX, int offsetY, boolean active, boolean centerText, int maxLines) {
      ScrollingText slot;
      // With no current slot, nothing is drawn and false is returned.
      if ((slot = getCurrentSlot()) == null) {
         return false;
      } else {
         slot.active = active;
         int x = unpackX(panelRect);
         int y = unpackY(panelRect);
         int width = unpackWidth(panelRect);
         int height = unpackHeight(panelRect);
         // % binds tighter than >>, so this is half of the height left over after whole lines. A
         // height of 40 with 12-pixel lines gives 2.
         int shift = height % getFontHeight(1) >> 1;
         int textHeight;
         if (centerText && (textHeight = isInCircle(width, height, ScrollingText.getMaxWidth(), maxLines, maxLines)) < height) {
            shift = height - textHeight >> 1;
         }

         int drawX = x;
         int drawY = y + shift + 0;
         int moved;
         // Only drawY can differ here, so the bounds are swapped only when the content is shifted
         // down.
         if ((moved = x == drawX && y == drawY && width == width && height == height ? 0 : 1) != 0) {
            slot.bounds = packRect(drawX, drawY, width, height);
         }

         // The slot draws at the shifted bounds. Its stored bounds are restored right after, so
         // the shift never persists.
         slot.draw(screenGraphics);
         if (moved != 0) {
            slot.bounds = packRect(x, y, width, height);
         }

         if (ScrollingText.isHighlightA()) {
            drawPackedAt(firstRect, offsetX, offsetY);
            if (slot.mode != 2) {
               // Four copies offset one pixel in each direction, then a copy two pixels smaller at
               // (1, 1) in the second colour on top, give the shape an outline. Mode 2 skips the
               // outline.
               drawFallingSnow(screenGraphics, -1, 0, phase, clipHeight, 1118481, 4);
               drawFallingSnow(screenGraphics, 1, 0, phase, clipHeight, 1118481, 4);
               drawFallingSnow(screenGraphics, 0, -1, phase, clipHeight, 1118481, 4);
               drawFallingSnow(screenGraphics, 0, 1, phase, clipHeight, 1118481, 4);
               drawFallingSnow(screenGraphics, 1, 1, phase - 2, clipHeight - 2, 15658734, 4);
            }

            // Each drawPackedAt here is matched by a popClipRect, and the two must stay paired.
            popClipRect();
         }

         if (ScrollingText.isHighlightB()) {
            drawPackedAt(secondRect, offsetX, offsetY + 0);
            if (slot.mode != 2) {
               drawFallingSnow(screenGraphics, -1, 0, phase, clipHeight, 1118481, 1);
               drawFallingSnow(screenGraphics, 1, 0, phase, clipHeight, 1118481, 1);
               drawFallingSnow(screenGraphics, 0, -1, phase, clipHeight, 1118481, 1);
               drawFallingSnow(screenGraphics, 0, 1, phase, clipHeight, 1118481, 1);
               drawFallingSnow(screenGraphics, 1, 1, phase - 2, clipHeight - 2, 15658734, 1);
            }

            popClipRect();
         }

         return true;
      }
   }

   public static String getStatusLine() {
      // Mode 4 uses message 21 with four numbers, and other modes use message 22 with two.
      return statusMode == 4 ? buildMessage(21, getString(33 + statusMode), intToString(bonusCount), intToString(frameIndex), intToString(animFrame), intToString(animDelay)) : buildMessage(22, getString(33 + statusMode), intToString(bonusCount), intToString(frameIndex), null, null);
   }

   public static String getTitleText() {
      return getString(122 + bonus2);
   }

   public static String getAppNameAndVersion() {
      String name;
      // getAppProperty returns null for a missing attribute, and the built-in name and version are
      // used then. Message 116 takes the version first.
      if ((name = instance.getAppProperty("MIDlet-Name")) == null) {
         name = "Star Wars - The Clone Wars";
      }

      String version;
      if ((version = instance.getAppProperty("MIDlet-Version")) == null) {
         version = "1.0.50";
      }

      return buildMessage(116, version, name, null, null, null);
   }

   public static String getStatusLabel() {
      // Message 12 is used inside a row. At a row end it is 14 when levelBonus is 9 and not
      // locked, and 13 otherwise.
      return getString(isRowEnd(currentTile) ? (levelBonus == 9 && !isLocked ? 14 : 13) : 12);
   }

   public static String getLastMessage() {
      return statusText;
   }

   public static String getHelpLabel() {
      return buildMessage(9, getString(actionCount == 0 ? 30 : 31), null, null, null, null);
   }

   public static String getScoreLabel() {
      int messageId = 10;
      if (isRowEnd(currentTile)) {
         int slot = findIndex(currentTile);
         // Message 11 is used only when the current choice is the one stored for that row's slot.
         if (currentChoice == choiceIndices[slot]) {
            messageId = 11;
         }
      }

      return buildMessage(messageId, intToString(currentChoice), null, null, null, null);
   }

   public static String getExitLabel() {
      return getString(29);
   }

   public static String getRankLabel() {
      return getString(268 + getCumulativeLength(cursorRow4));
   }

   public static void resetSelection3() {
      savedIndex = getStatValue();
      refreshQueue();
   }

   public static void commitSelection() {
      // Caps the saved index at getStatAlt before writing it back.
      setStatValue(min(savedIndex, getStatAlt()));
   }

   public static void captureState() {
      poisonTime = getStatValue();
      poisonDamage = getStatAlt();
   }

   public static void enableInput() {
      isAnimating = true;
   }

   public static void disableInput() {
      isAnimating = false;
   }

   public final void handleInput() {
      int stateId = getStateId();
      if (stateId == 7) {
         // A value of -1 marks the values as not yet captured, so they are read only once in state
         // 7.
         if (hitRadius == -1) {
            hitRadius = getStatValue();
            hoverY2 = getStatAlt();
         }

         incrementTick();
      } else if (stateId == 32) {
         ++repeatCount;
      } else {
         incrementTick();
      }

      int direction;
      int vertical;
      // Vertical input takes precedence over horizontal input in the same frame, and it clears
      // held keys.
      if ((vertical = dirY(direction = getDirectionMask(false))) != 0) {
         clearHeld();
         clearHeldBits();
         // A positive vertical direction posts key 69 only outside states 7 and 32 and when not
         // busy. In those cases nothing is posted, because the else branch accepts only negative
         // values.
         if (stateId != 7 && stateId != 32 && !isBusy && vertical > 0) {
            setPendingKey(69);
         } else if (vertical < 0) {
            setPendingKey(8);
         }

      } else {
         int horizontal = dirX(direction);
         int now = getTimeTicks();
         if (horizontal != 0) {
            this.scrollBy(horizontal, now);
            if (stateId == 13) {
               int rank = getCumulativeLength(cursorRow4);
               selectChoice(choiceIndices[rank]);
            }
         }

         if (hudOffsetX != 0) {
            int elapsed;
            // Once the fade time has passed, the move is finalised and the offsets are cleared.
            // Before that, reloadTimer follows an angle running from 0 to 128 across the fade.
            if ((elapsed = now - fireRate) >= fadeDuration) {
               advanceSelection();
            } else {
               reloadTimer = sinMul((elapsed << 7) / fadeDuration, hudOffsetX);
            }

            requestRepaint(true);
         }

      }
   }

   public final void scrollBy(int delta, int now) {
      // getStatAlt serves as the item count. With zero items nothing scrolls, which also keeps
      // advanceSelection from taking a modulo by zero.
      if (getStatAlt() != 0) {
         ammoInClip = delta;
         clipSize = delta;
         advanceSelection();
         int spacing = measureSpacing();
         // The fade lasts at least 200 ticks, otherwise two ticks per pixel of spacing. Spacing 60
         // gives 200, and spacing 150 gives 300.
         fadeDuration = max(200, 200 * spacing / 100);
         hudOffsetX = -spacing * ammoInClip;
         fireRate = now;
         clearHeldBits();
         clearHeld();
         requestRepaint(true);
      }
   }

   public final void resetScroll() {
      fireRate = -1;
      advanceSelection();
      clearHeldBits();
      clearHeld();
      if (getStateId() == 32) {
         repeatCount = 7;
      }

      isBusy = false;
   }

   private static void advanceSelection() {
      int count = getStatAlt();
      // Keeps the index from before the move, so drawOption can draw from it until the fade ends.
      fireCooldown = getStatValue();
      // Adding count before the modulo wraps a backward step: count 5, index 0 and step -1 give 4.
      // count must be above zero, and the step no lower than -count.
      setStatValue((count + getStatValue() + ammoInClip) % count);
      ammoInClip = 0;
      reloadTimer = 0;
      hudOffsetX = 0;
   }

   private static final int measureSpacing() {
      String previousText = getItemText(fireCooldown);
      String currentText = getItemText(getStatValue());
      int previousColor = getTextColor(false);
      int currentColor = getTextColor(false);
      // Half of each width plus the 14-pixel gap is the centre-to-centre distance that drawDialog
      // uses between neighbouring items.
      return (measureText(previousColor, previousText) >> 1) + (measureText(currentColor, currentText) >> 1) + 14;
   }

   public static final void drawOption(int offsetX, int row, String title, String subtitle, boolean flag) {
      int current = getStatValue();
      // Until fadeDuration has passed since the scroll began, the row is drawn starting from the
      // previous index, fireCooldown.
      drawDialog(row, offsetX, title, subtitle, getTimeTicks() - fireRate > fadeDuration ? current : fireCooldown, current, getStatAlt(), flag);
   }

   // Items run left to right from 'first'; once one passes the right edge, the items before 'first' are drawn leftwards until off screen.
   public static final void drawDialog(int row, int offsetX, String title, String subtitle, int first, int selected, int count, boolean flag) {
      if (title != null) {
         drawCaption(offsetX, row - 1, title);
      }

      if (subtitle != null) {
         drawCaption(offsetX, row - 2, subtitle);
      }

      // Rows count upward in 15-pixel bands: row 0 is clipped to y 130 to 144, and row 1 to 115 to
      // 129.
      pushClipRect(0, 130 - row * 15, 128, 15);
      int advance = 0;
      int firstWidth = 0;
      int textY;
      // While animating, textY follows elapsed ticks capped at 200. Repaints are requested until
      // textY rests at clipHeight / 2.
      if ((textY = isAnimating ? (clipHeight * 3 >> 1) - sinMul((min(200, getElapsedTicks()) << 7) / 200, clipHeight) : clipHeight >> 1) != clipHeight >> 1) {
         requestRepaint(true);
      }

      int highlighted = 0;
      int step = 0;

      // The only exit is in the inner backward loop, which pops the clip pushed above. count must
      // be above zero, and each item advances at least 14 pixels, so both loops end once text runs
      // past either edge.
      while(true) {
         int item = (first + step) % count;
         String text = getItemText(item);
         int color;
         // The list repeats when it wraps, so only the first visible copy of the selected item is
         // highlighted. The highlight is also withheld while hudOffsetX is nonzero and clipSize is
         // -1. getTextColor returns 4 only for a highlight, and this test relies on that.
         if ((color = getTextColor((clipSize != -1 || hudOffsetX == 0) && highlighted == 0 && item == selected)) == 4) {
            highlighted = 1;
         }

         int width = measureText(color, text);
         if (item == first) {
            firstWidth = width;
         }

         int textX;
         // The first item is centred on phase / 2 and shifted by reloadTimer. Each later item
         // follows at the previous width plus a 14-pixel gap.
         if ((textX = (phase >> 1) + advance - (firstWidth >> 1) + reloadTimer) > phase) {
            int back = 0;
            int backStep = 1;

            while(true) {
               // Adding count * 100 keeps the dividend non-negative for up to count * 100 steps
               // back. With count 3 and first 0, one step back gives 299 % 3 = 2.
               int backItem = (count * 100 + first - backStep) % count;
               String backText = getItemText(backItem);
               int backColor;
               if ((backColor = getTextColor(highlighted == 0 && backItem == selected)) == 4) {
                  highlighted = 1;
               }

               int backWidth = measureText(backColor, backText);
               back += backWidth + 14;
               int backX;
               if ((backX = (phase >> 1) - back - (firstWidth >> 1) + reloadTimer) + backWidth < 0) {
                  popClipRect();
                  return;
               }

               drawText(backColor, backText, backX, textY + 0, 6);
               ++backStep;
            }
         }

         drawText(color, text, textX + offsetX, textY + 0, 6);
         advance += width + 14;
         ++step;
      }
   }

   private static void drawCaption(int offsetX, int row, String text) {
      drawPackedAt(558354137103L, offsetX, -row * 15);
      int color = getTextColor(true);
      int width = measureText(color, text);
      drawText(color, text, (phase >> 1) - (width >> 1), (clipHeight >> 1) + 0 + 0, 6);
      popClipRect();
   }

   private static String getItemText(int item) {
      String text;
      // Items whose text equals string 93 show fallbackText instead.
      return (text = getStatText(item)).equals(getString(93)) ? fallbackText : text;
   }

   private static final int getTextColor(boolean highlighted) {
      return highlighted ? 4 : 1;
   }

   public static int getLevelMode() {
      return boxCount;
   }

   public static String getNameText(int offset) {
      return getString(349 + offset);
   }

   public static int getCurrentCount() {
      return boxIndex[cursorY2];
   }

   public static String getPageLabel(int offset) {
      return buildMessage(352, intToString(getCumulativeLength(offset) + 1), null, null, null, null);
   }

   public static final int getCumulativeLength(int offset) {
      return sumPrefix(offset);
   }

   /**
    * Turns an offset within box cursorY2 into a running index. Box sizes {3, 4, 2}, cursorY2 2 and
    * offset 1 give 8.
    */
   public static final int sumPrefix(int offset) {
      int sum = offset;

      for(int box = cursorY2 - 1; box >= 0; --box) {
         sum += boxIndex[box];
      }

      return sum;
   }

   public static final int sumWithOffset(int boxes, int offset) {
      int sum = offset;

      for(int box = boxes - 1; box >= 0; --box) {
         sum += boxIndex[box];
      }

      return sum;
   }

   public static final int getStartOf(int tile) {
      return getStartPosition(findIndex(tile));
   }

   public static final int getEndOf(int tile) {
      return getEndPosition(findIndex(tile));
   }

   public static final int findIndex(int tile) {
      return findSlotInBlock(tile, slotCount, dataB, false);
   }

   public static final int getStartPosition(int slot) {
      return findSlotInBlock(slot, boxCount, boxIndex, true);
   }

   public static final int getEndPosition(int slot) {
      return findSlotInBlock(slot, boxCount, boxIndex, false);
   }

   public static final boolean isRowEnd(int tile) {
      // A tile ends its row when it is the last tile, or when the next tile falls in the next
      // slot.
      return tile == levelCount - 1 || findIndex(tile) == findIndex(tile + 1) - 1;
   }

   public static int getFrameCount() {
      return 5;
   }

   public static String getLabelText(int offset) {
      return getString(117 + offset);
   }

   public static final int drawStarfield(boolean drawGround, boolean drawStars, boolean slideIn) {
      // With slideIn the shift eases from -128 to 0, and a repaint is requested while it is
      // nonzero.
      int shift = slideIn ? stepTowardSmooth(-128, 0, activeIndex, 32) : -128;
      drawFrame(1118481);
      if (drawGround) {
         drawSegments(screenGraphics, 0, 109, 128, 53, 1118481, 2368321);
      }

      if (drawStars) {
         // Fixed seed so the stars sit in the same place every frame.
         SeededRandom.random.setSeed(5443L);
         int star = 15;

         while(--star >= 0) {
            // The three random draws per star must stay in this number and order, or the stars
            // jump between frames. Reseeding also resets SeededRandom.random for every other user
            // of it.
            int depth = randomMod(100);
            // Stars with a higher depth shift less with the slide. The & 127 wraps x into the
            // range 0 to 127.
            int x = 128 + randomMod(128) + shift * (100 - depth) / 100 & 127;
            int y = randomMod(160);
            // Only stars 14, 9 and 4 can be drawn large, and only when their depth is below 70.
            if (depth < 70 && star % 5 == 4) {
               setColor(screenGraphics, 3819971);
               fillRectIfValid(screenGraphics, x - 2, y, 5, 1);
               fillRectIfValid(screenGraphics, x, y - 2, 1, 5);
               setColor(screenGraphics, 3819971);
               fillRectIfValid(screenGraphics, x - 1, y - 1, 3, 3);
               setColor(screenGraphics, 7829503);
               fillRectIfValid(screenGraphics, x - 1, y - 1, 3, 3);
               setColor(screenGraphics, 15658734);
               fillRectIfValid(screenGraphics, x, y, 1, 1);
            } else {
               setColor(screenGraphics, 3819971);
               fillRectIfValid(screenGraphics, x - 1, y, 3, 1);
               fillRectIfValid(screenGraphics, x, y - 1, 1, 3);
               setColor(screenGraphics, 11184810);
               fillRectIfValid(screenGraphics, x, y, 1, 1);
            }
         }
      }

      if (shift != 0) {
         requestRepaint(true);
      }

      return shift;
   }

   public static final void drawCenteredText(String text, int height) {
      drawWrapped(screenGraphics, 8, 0, 112, height - 0, text, 4, 4, 3);
   }

   public static final void showMessage(int frame) {
      if (frame != -1) {
         drawPacked(622778646543L);
         drawFrame(frame);
         popClipRect();
      }
   }

   public static final void drawHeaderAndFooter() {
      drawLabels(true, true);
   }

   public static final void drawLabels(boolean showLeft, boolean showRight) {
      String leftLabel = getLeftLabel();
      String rightLabel = getRightLabel();
      drawPackedAt(1407997661544463L, 0, 0);
      if (showLeft) {
         drawAlignedText(1, leftLabel, 6);
      }

      if (showRight) {
         drawAlignedText(1, rightLabel, 10);
      }

      popClipRect();
   }

   public static final void drawIcon(int frame, int width, boolean leftSide) {
      drawPacked(1407997661544463L);
      // The left side centres the icon width / 2 from the left edge, and the right side the same
      // distance back from phase.
      int x = leftSide ? width >> 1 : phase - (width >> 1);
      drawFrame(screenGraphics, frame, x, clipHeight >> 1);
      popClipRect();
   }

   public static final void drawLoadingSpinner(boolean highlighted) {
      Graphics g = screenGraphics;
      int radius = 15;
      int large;
      // The large form needs clipHeight / 3 above 15, that is, clipHeight of at least 48.
      if ((large = 15 < clipHeight / 3 ? 1 : 0) == 0) {
         radius = 10;
      }

      int centerX = phase >> 1;
      int centerY = clipHeight >> 1;
      int dots = large != 0 ? 8 : 7;
      // A full turn is 512 units. The pattern moves one dot position every two ticks, which is 64
      // units with 8 dots.
      int rotation = ((activeIndex >> 1) % dots << 9) / dots;

      for(int dot = dots - 1; dot >= 0; --dot) {
         int left = centerX + cosMul(rotation + (dot << 9) / dots, radius) - 2;
         int top = centerY + sinMul(rotation + (dot << 9) / dots, radius) - 2;
         // Brightness rises with the dot index, so dot 0 is the darkest.
         int color = scaleColor(highlighted ? 13555199 : 7833056, 255 * dot / dots);
         setColor(g, color);
         fillRectIfValid(g, left + 1, top, 2, 4);
         fillRectIfValid(g, left, top + 1, 4, 2);
         int right = left + 4 - 1;
         int bottom = top + 4 - 1;
         // Corner pixels of each dot in a scaled shade of its color.
         setColor(g, scaleColor(color, 127));
         fillRectIfValid(g, left + 1, top, 1, 1);
         fillRectIfValid(g, left, top + 1, 1, 1);
         fillRectIfValid(g, right - 1, top, 1, 1);
         fillRectIfValid(g, right, top + 1, 1, 1);
         fillRectIfValid(g, left, bottom - 1, 1, 1);
         fillRectIfValid(g, left + 1, bottom, 1, 1);
         fillRectIfValid(g, right, bottom - 1, 1, 1);
         fillRectIfValid(g, right - 1, bottom, 1, 1);
      }

      if (large != 0 && getImage(1, 0) != null) {
         drawFrameAt(g, 1, centerX, centerY, 0);
      }

   }

   public static final void drawTopBar(int elapsed, int duration, boolean closing) {
      drawWipe(elapsed, duration, closing, 0, 0, 160, 79);
   }

   public static final void drawBottomBar(int elapsed, int duration, boolean closing) {
      drawWipe(elapsed, duration, closing, 0, 0, 160, 57);
   }

   public static final void drawWipe(int elapsed, int duration, boolean closing, int top, int topEnd, int bottom, int bottomEnd) {
      int progress;
      // Closing grows the covered area with elapsed time, and opening shrinks it. duration must be
      // above zero whenever progress is.
      if ((progress = closing ? min(elapsed, duration) : duration - min(elapsed, duration)) > 0) {
         requestRepaint(true);
         // drawTopBar passes 0 for top and topEnd, so only the bottom band has height. With bottom
         // 160, bottomEnd 79, duration 10 and progress 5, it covers 5 * 81 / 10 = 40 rows.
         int topHeight = progress * (topEnd - top) / duration;
         int bottomHeight = progress * (bottom - bottomEnd) / duration;
         setColor(screenGraphics, 1118481);
         fillRectIfValid(screenGraphics, 0, top, 128, topHeight);
         fillRectIfValid(screenGraphics, 0, bottom - bottomHeight, 128, bottomHeight);
      }
   }

   public static final void showSplash() {
      drawMenuPanel(1407739963506743L, 17170574875230213L, 17170317177192453L, 0, 0, false, false, -1);
   }

   public static final void drawHint(int row) {
      if (isIdleLong()) {
         drawTextWidth(row, 0, getString(25), 0);
      }
   }

   public static final int drawTextWidth(int row, int line, String text, int offsetX) {
      drawPackedAt(558354137103L, offsetX, -row * 15 - line * getFontHeight(1) + 0);
      int width = drawAlignedText(1, text, 3);
      popClipRect();
      return width;
   }

   public static final boolean isIdleLong() {
      // This needs more than 240 elapsed ticks and more than 1.2 times fadeDuration since
      // fireRate.
      return getElapsedTicks() > 240 && getTimeTicks() - fireRate > fadeDuration * 6 / 5;
   }

   public static final void drawMenu() {
      incrementTick();
      drawPanel(null, false, false);
      drawLoadingSpinner(false);
      requestRepaint(true);
   }

   public static final void drawResult(boolean plain) {
      drawPanelText(null, false);
      if (plain) {
         drawLoadingSpinner(false);
      } else {
         drawPacked(339310805060L);
         drawLoadingSpinner(true);
         popClipRect();
      }

      requestRepaint(true);
   }

   public static final void drawPause() {
      incrementTick();
      drawFrame(1118481);
      drawLoadingSpinner(false);
      requestRepaint(true);
   }

   public static final void showDialog(int row, String title, String subtitle, boolean flag) {
      setPanelFlags(flag, true);
      drawOption(0, row, title, subtitle, false);
   }

   public static final void showStartScreen(String text, boolean flag) {
      drawPanel(text, getCurrentSlot() != null, flag);
      drawMenuPanel(4785177689456752L, 17170579170197509L, 17170042299285509L, 0, 0, true, false, -1);
   }
}
