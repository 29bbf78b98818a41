import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class AppTHQswcw extends MIDlet implements Runnable {

	public static int displayWidth;
	public static int displayHeight;
	public static int displayMode;
	private static byte[] scratchBytes;
	private static byte[] spareBytes;



	/** per-style advance overrides */
	private static byte[][] advanceValues;
	private static short[][] advanceRanges;

	private static int sequence;
	private static long heldActions;
	private static long pressedActions;
	private static long releasedActions;

	private static byte[] pressedKeys;
	private static byte[] releasedKeys;
	private static int pressTime;
	private static int releaseTime;

	public static int itemCount;
	public static int threadCount;
	private static byte[][] rawChunks;

	private static final void drawTile(Graphics gc, int frame, byte[] data, int x, int y, int time) {
		x += getFrameWidth(frame);
		y += getFrameHeight(frame);
		int width = getFrameX(frame);
		int height = getFrameY(frame);
		byte anchor = data[2];
		int layerCount = getLayerCount(frame);
		byte delayByte;
		int delay;
		// With the high bit set, the delay is in tens of ticks: 0x85 gives 5 * 10 = 50. Otherwise
		// it is the raw 0..127.
		if (((delayByte = data[3]) & 0x80) != 0) {
			delay = (delayByte & 0x7f) * 10;
		} else {
			delay = delayByte & 0x7f;
		}
		int imageIndex = time;
		byte transform = 0;
		if (layerCount > 0) {
			// Layer entries are 4 bytes each from byte 9: image, transform, dx, dy. The entry is
			// picked by time / delay modulo the layer count. With no layers, time itself is the
			// image index.
			int offset = 9 + (time / delay % layerCount << 2);
			transform = data[1 + offset];
			x += data[2 + offset];
			y += data[3 + offset];
			imageIndex = data[0 + offset] & 0xff;
		}
		int tiled = 1;
		Image image = null;
		// Tiling is considered only when the data has no bytes beyond the layer entries plus 5. It
		// is also skipped when the image already fits the region in either orientation.
		if (data.length <= 9 + (layerCount << 2) + 2 + 3) {
			int imageWidth = (image = getImage(frame, 0)).getWidth();
			int imageHeight = image.getHeight();
			if (width == 0 || height == 0 || imageWidth <= width && imageHeight <= height || imageHeight <= width && imageWidth <= height) {
				tiled = 0;
			}
		} else {
			tiled = 0;
		}
		// drawTiledRegion takes a top-left corner, so the anchor is applied here by hand.
		if (tiled != 0) {
			if ((anchor & Graphics.RIGHT) > 0) {
				x -= width;
			} else if ((anchor & Graphics.HCENTER) > 0) {
				x -= width >> 1;
			}
			if ((anchor & Graphics.BOTTOM) > 0) {
				y -= height;
			} else if ((anchor & Graphics.VCENTER) > 0) {
				y -= height >> 1;
			}
			drawTiledRegion(gc, x, y, width, height, image, imageIndex, transform);
			return;
		}
		Image frameImage = getImage(frame, imageIndex);
		if (transform == 0) {
			gc.drawImage(frameImage, x, y, anchor);
			return;
		}
		drawImageRegion(gc, frameImage, x, y, anchor, transform);
	}

	public static final Font createDefaultFont() {
		return Font.getFont(0, 0, 0);
	}

	public static final int drawText(int font, String text, int x, int y, int anchor) {
		return drawStringAt(font, screenGraphics, text, x, y, anchor);
	}

	public static final int drawObject(int font, Graphics gc, Object stringOrChars, int beginIndex, int length, int x, int y, int anchor) {
		byte type;
		if ((type = fontInfo[font][0]) == 0) {
			return drawPlainText(font, gc, stringOrChars, beginIndex, length, x, y, anchor);
		}
		if (type == 1) {
			return drawStyledText(font, gc, stringOrChars, beginIndex, length, x, y, anchor);
		}
		return 0;
	}

	public static final int drawStringAt(int font, Graphics gc, String text, int x, int y, int anchor) {
		return drawObject(font, gc, text, 0, text.length(), x, y, anchor);
	}

	public static final int getCharAdvance(int font, char text) {
		byte type;
		if ((type = fontInfo[font][0]) == 0) {
			return getGlyphWidth(font, text);
		}
		if (type == 1) {
			return getAdvance(font, text);
		}
		return 0;
	}

	public static final int getCharTrail(int font, char text) {
		byte type;
		if ((type = fontInfo[font][0]) == 0) {
			return 0;
		}
		if (type == 1) {
			return getTrailingSpace(font, text);
		}
		return 0;
	}

	public static final int measureText(int font, Object text) {
		if (text instanceof String) {
			return measureSubstring(font, text, 0, ((String) text).length());
		}
		return measureSubstring(font, text, 0, ((char[]) text).length);
	}

	public static final int measureSubstring(int font, Object stringOrChars, int beginIndex, int length) {
		byte type;
		if ((type = fontInfo[font][0]) == 0) {
			if (length == 0) {
				return 0;
			}
			boolean isString = stringOrChars instanceof String;
			int end = beginIndex + length;
			char current = isString ? ((String) stringOrChars).charAt(beginIndex) : ((char[]) stringOrChars)[beginIndex];
			/* skip leading {...} markup blocks */
			int inMarkup = current == '{' ? 1 : 0;
			while (beginIndex < end && inMarkup != 0) {
				beginIndex++;
				current = isString ? ((String) stringOrChars).charAt(beginIndex) : ((char[]) stringOrChars)[beginIndex];
				if ((inMarkup = current != '}' ? 1 : 0) == 0 && ++beginIndex < end) {
					current = isString ? ((String) stringOrChars).charAt(beginIndex) : ((char[]) stringOrChars)[beginIndex];
					inMarkup = current == '{' ? 1 : 0;
				}
			}
			int count = end - beginIndex;
			char last = isString ? ((String) stringOrChars).charAt(beginIndex + count - 1) : ((char[]) stringOrChars)[beginIndex + count - 1];
			if (last == ' ') {
				count--;
			}
			byte spacing = fontInfo[font][5];
			int width;
			if (stringOrChars instanceof String) {
				width = fonts[font].substringWidth((String) stringOrChars, beginIndex, count);
			} else {
				width = fonts[font].charsWidth((char[]) stringOrChars, beginIndex, count);
			}
			return width + spacing * (count - 1);
		}
		if (type == 1) {
			return measureRange(font, stringOrChars, beginIndex, length);
		}
		return 0;
	}

	public static final int getBaseline(int font) {
		byte type;
		if ((type = fontInfo[font][0]) == 0) {
			return fonts[font].getBaselinePosition() + fontInfo[font][6];
		}
		if (type == 1) {
			return getLeading(font);
		}
		return 0;
	}

	public static final int getFontHeight(int font) {
		byte type;
		if ((type = fontInfo[font][0]) == 0) {
			return fonts[font].getHeight();
		}
		if (type == 1) {
			return getLineHeight(font);
		}
		return 0;
	}

	public static final boolean hasMissingGlyph(String text, int font) {
		int length = text.length();
		for (int index = 0; index < length; index++) {
			char current;
			if ((current = text.charAt(index)) != '{' && current != '}' && current != '|' && current != '\u00ad'
					&& current != '\u200b' && getGlyphValue(font, current) == -2) {
				return true;
			}
		}
		return false;
	}

	public static final int getFontType(int font) {
		return fontInfo[font][0];
	}

	private static final int loadGlyphTable(int font, byte[][] values, short[][] ranges, int offset) {
		short size = readShort2(fontData, offset);
		offset += 2;

		if (size > 0) {
			// 24 shorts hold up to 8 ranges as (first, last, start in values), followed by the 3
			// summary slots. A size of 0 leaves both arrays null.
			short[] table = new short[27];
			ranges[font] = table;
			values[font] = new byte[size];
			int position = 0;
			byte rangeCount = fontData[offset++];
			for (int range = 0; range < rangeCount; range++) {
				short first = readShort2(fontData, offset);
				offset += 2;
				short last = readShort2(fontData, offset);
				offset += 2;

				// Values for all ranges are stored back to back. For 'A'-'C' then 'a'-'b', 'b' is
				// found at 3 + ('b' - 'a') = 4.
				int count = last - first + 1;
				System.arraycopy(fontData, offset, values[font], position, count);
				offset += count;

				table[3 * range + 0] = (short) first;
				table[3 * range + 1] = (short) last;
				table[3 * range + 2] = (short) position;

				position += count;
			}
			/* slot 24 holds the range count, 25 and 26 the lowest and highest covered char */
			table[24] = (short) rangeCount;
			table[25] = table[0];
			// Slots 25 and 26 only bound all ranges if the ranges are stored in ascending order.
			table[26] = table[3 * (rangeCount - 1) + 1];
		}
		return offset;
	}

	public static final void loadFonts() {
		readResourceBytes(passThrough("/fnt"));
		// The charset count is byte 3, and the tables start at byte 4.
		int offset = 3;
		offset++;

		byte charsetCount;
		glyphRanges = new short[charsetCount = fontData[3]][];
		glyphValues = new byte[charsetCount][];
		glyphExtraRanges = new short[charsetCount][];
		glyphExtras = new byte[charsetCount][];

		/* load global glyph tables:
		 * 
		 * base map: char → byte index → value
		 * extra map: char → byte index → value */
		for (int charset = 0; charset < charsetCount; charset++) {
			offset += 2;
			int next = loadGlyphTable(charset, glyphValues, glyphRanges, offset);
			offset = loadGlyphTable(charset, glyphExtras, glyphExtraRanges, next);

			/* load per-language overrides:
			 * 
			 * for matching language index: copy overrides directly from the font data
			 * for other languages: skip overrides (each entry = 4 bytes) */
			int languageCount = getLanguageCount();
			for (int language = 0; language < languageCount; language++) {
				byte overrideCount = readByte(fontData, offset);
				offset++;
				for (int entry = 0; entry < overrideCount; entry++) {
					if (language == getLanguageIndex()) {
						char character = readChar(fontData, offset);
						offset += 2;
						byte value = readByte(fontData, offset);
						offset++;
						byte extra = readByte(fontData, offset);
						offset++;

						int range = findRangeIndex(glyphRanges[charset], character);
						glyphValues[charset][glyphRanges[charset][range * 3 + 2] + character - glyphRanges[charset][range * 3 + 0]] = value;

						int extraRange = findRangeIndex(glyphExtraRanges[charset], character);
						glyphExtras[charset][glyphExtraRanges[charset][extraRange * 3 + 2] + character - glyphExtraRanges[charset][extraRange * 3 + 0]] = extra;
					} else {
						offset += overrideCount << 2;
					}
				}
			}
		}

		/* read number of font entries */
		byte fontCount;
		advanceRanges = new short[fontCount = fontData[offset++]][];
		advanceValues = new byte[fontCount][];

		/* for each font entry:
		 * - read and copy entry properties
		 * - if it uses a charset with advance overrides: load the advance table */
		for (int font = 0; font < fontCount; font++) {
			offset += 2;

			short size = readShort2(fontData, offset);
			offset += 2;

			fontInfo[font] = new byte[size];
			System.arraycopy(fontData, offset, fontInfo[font], 0, size);
			offset += size;

			// Only bitmap fonts with flag 12 set get an advance table. Other fonts keep a null
			// entry, which getAdvance never reads because it checks flag 12 first.
			if (fontInfo[font][0] == 1 && fontInfo[font][12] == 1) {
				offset = loadGlyphTable(font, advanceValues, advanceRanges, offset);
			}
		}

		/* uses a default font with the provided properties */
		for (int font = 0; font < 5; font++) {
			if (fontInfo[font][0] == 0) {
				byte properties = fontInfo[font][1];
				// One byte packs all three MIDP font fields: face bits 0x60, style bits 0x07 and
				// size bits 0x18.
				fonts[font] = Font.getFont(properties & 0x60 /* FACE */, properties & 7 /* STYLE */, properties & 0x18 /* SIZE */);
			}
		}
	}

	private static final int drawPlainText(int font, Graphics gc, Object text, int beginIndex, int length, int x, int y, int anchor) {
		if (length == 0) {
			return 0;
		}
		byte[] info = fontInfo[font];
		setColor(gc, (info[2] & 0xff) << 16 | (info[3] & 0xff) << 8 | info[4] & 0xff);
		Font currentFont = fonts[font];
		gc.setFont(currentFont);
		// MIDP rejects VCENTER for text anchors, so it is turned into TOP with a half-height
		// shift.
		if ((anchor & Graphics.VCENTER) != 0) {
			anchor = (anchor ^ Graphics.VCENTER) | Graphics.TOP;
			y -= getFontHeight(font) >> 1;
		}
		int baseY = y + info[6];
		boolean isString = text instanceof String;
		byte spacing;
		if ((spacing = info[5]) != 0) {
			int startX = x;
			for (; length > 0; length--) {
				char current = isString ? ((String) text).charAt(beginIndex) : ((char[]) text)[beginIndex];
				gc.drawChar(current, x, baseY, anchor);
				x += currentFont.charWidth(current) + spacing;
				beginIndex++;
			}
			// The spacing is added after every char, so the last one is taken off. Three 6-pixel
			// chars with spacing 2 give 6+2+6+2+6 = 22.
			return x - startX - spacing;
		}
		if (isString) {
			String string = (String) text;
			gc.drawSubstring(string, beginIndex, length, x, baseY, anchor);
			return currentFont.substringWidth(string, beginIndex, length);
		}
		char[] chars = (char[]) text;
		gc.drawChars(chars, beginIndex, length, x, baseY, anchor);
		return currentFont.charsWidth(chars, beginIndex, length);
	}

	private static final int getGlyphWidth(int font, char text) {
		return fonts[font].charWidth(text);
	}

	private static final int readFirstWidth(byte[] data) {
		// This is a little-endian unsigned 16-bit value: bytes 0x34, 0x12 give 0x1234.
		return 0xff & data[10] | 0xff00 & data[11] << 8;
	}

	private static final int readSecondWidth(byte[] data) {
		return 0xff & data[7] | 0xff00 & data[8] << 8;
	}

	private static final int drawStyledText(int font, Graphics gc, Object text, int beginIndex, int length, int x, int y, int anchor) {
		if (length == 0) {
			return 0;
		}
		byte[] info = fontInfo[font];
		boolean isString = text instanceof String;
		int top = y + info[3];
		int glyphFrame = readSecondWidth(info);
		int extraFrame = readFirstWidth(info);
		int hasExtras = info[9] != 0 ? 1 : 0;
		int lineHeight = getLineHeight(font);
		int glyphWidth = getFrameX(glyphFrame);
		byte extraOffset = info[6];
		if ((anchor & Graphics.RIGHT) > 0) {
			x -= measureRange(font, text, beginIndex, length);
		} else if ((anchor & Graphics.HCENTER) > 0) {
			x -= measureRange(font, text, beginIndex, length) >> 1;
		}
		if ((anchor & Graphics.BOTTOM) > 0) {
			top -= lineHeight;
		} else if ((anchor & Graphics.VCENTER) > 0) {
			top -= lineHeight >> 1;
		} else if ((anchor & 64) > 0) {
			top -= lineHeight - info[4];
		}
		int startX = x;
		int trail = 0;
		for (int index = beginIndex; index < beginIndex + length; index++) {
			// A char's trailing space is added only when the next char is placed. The final char's
			// trail therefore counts only if that char has no glyph.
			int charX = x + trail;
			char current = isString ? ((String) text).charAt(index) : ((char[]) text)[index];
			int glyph = getGlyphValue(font, current);
			trail = getTrailingSpace(font, current);
			// Glyph value -2 marks a mapped char without art and is drawn as a red box. -1 means
			// the char lies outside every range and draws nothing.
			if (glyph == -2 /* TOFU_CHAR */) {
				setColor(gc, 0x00ff0000);
				fillRectIfValid(gc, charX, top, glyphWidth, lineHeight);
			} else if (glyph != -1 /* NULL_CHAR */) {
				drawFrameAt(gc, glyphFrame, charX, top, glyph);
				int extra;
				if (hasExtras != 0 && (extra = getGlyphExtra(font, current)) != -1) {
					drawFrameAt(gc, extraFrame, charX, top + extraOffset, extra);
				}
			}
			x = charX + getAdvance(font, current);
			if (glyph == -1 && index == beginIndex + length - 1) {
				x += trail;
			}
		}
		if (length == 0) {
			return 0;
		}
		return x - startX;
	}

	private static int findRangeIndex(short[] ranges, char text) {
		for (int range = 0; range < ranges[24 /* range count */]; range++) {
			int base = range * 3;
			if (text >= ranges[base + 0 /* range start */] && text <= ranges[base + 1 /* range end */]) {
				return range;
			}
		}
		return -1;
	}

	private static final int getGlyphValue(int font, char text) {
		byte charset = fontInfo[font][13 /* charset */];
		short[] ranges;
		int range;
		if ((range = findRangeIndex(ranges = glyphRanges[charset], text)) >= 0) {
			return glyphValues[charset][ranges[range * 3 + 2] + text - ranges[range * 3 + 0]];
		}
		return -1;
	}

	private static final int getGlyphExtra(int font, char text) {
		byte charset = fontInfo[font][13 /* charset */];
		short[] ranges;
		int range;
		if ((range = findRangeIndex(ranges = glyphExtraRanges[charset], text)) >= 0) {
			return glyphExtras[charset][ranges[range * 3 + 2] + text - ranges[range * 3 + 0]];
		}
		return -1;
	}

	private static final int getAdvance(int font, char text) {
		byte[] info = fontInfo[font];
		short[] ranges = glyphRanges[info[13 /* charset */]];
		short[] advances = advanceRanges[font];
		if (text >= ranges[25] && text <= ranges[26]) {
			int range;
			if (info[12] != 0 && (range = findRangeIndex(advances, text)) >= 0) {
				// Advance plus trailing space equals the table value. With frame width 8, info[1]
				// 10 and a table value of 9, the advance is 7 and the trail is 2.
				return advanceValues[font][advances[range * 3 + 2] + text - advances[range * 3 + 0]] - info[1] + getFrameX(readSecondWidth(info));
			}
			return getFrameX(readSecondWidth(info));
		}
		return 0;
	}

	private static final int getTrailingSpace(int font, char text) {
		byte[] info = fontInfo[font];
		short[] ranges = glyphRanges[info[13 /* charset */]];
		if (text >= ranges[25] && text <= ranges[26]) {
			return info[1] - getFrameX(readSecondWidth(info));
		}
		// Chars outside the charset bounds have zero advance. Their whole width comes from
		// info[2], or from the glyph frame width when info[2] is negative.
		if (info[2] < 0) {
			return getFrameX(readSecondWidth(info));
		}
		return info[2];
	}

	private static final int measureRange(int font, Object text, int beginIndex, int length) {
		if (length == 0) {
			return 0;
		}
		int width = 0;
		String string = null;
		char[] chars = null;
		if (text instanceof String) {
			string = (String) text;
		} else {
			chars = (char[]) text;
		}
		int lastVisible = -1;
		// The scan runs backwards, so the trailing space is added only for chars before the last
		// visible one. This matches drawStyledText. '|' adds no width, and a {...} block is
		// stepped over as a whole.
		for (int index = length - 1; index >= 0; index--) {
			char current;
			if ((current = string != null ? string.charAt(beginIndex + index) : chars[beginIndex + index]) != '|') {
				if (current == '}') {
					/* skip back over a {...} markup block */
					do {
						index--;
					} while ((string != null ? string.charAt(beginIndex + index) : chars[beginIndex + index]) != '{' && index >= 0);
					continue;
				}
				if (current != '\u00ad' && current != '\u200b') {
					if (lastVisible == -1) {
						lastVisible = index;
					}
				} else {
					index--;
				}
				width += getAdvance(font, current);
				if (index < lastVisible) {
					width += getTrailingSpace(font, current);
				}
			}
		}
		return width;
	}

	private static final int getLineHeight(int font) {
		byte[] info;
		return getFrameY(readSecondWidth(info = fontInfo[font])) + info[3] + info[4];
	}

	private static final int getLeading(int font) {
		byte[] info;
		return getFrameY(readSecondWidth(info = fontInfo[font])) + info[3] + fontInfo[font][5];
	}

	public static final void buildCharSet() {
		activeIndex++;
		health = 0;
		// The active font runs -1, 0 ... 4 and then wraps back to -1, which clears appName and
		// hides the help overlay.
		if (activeIndex >= 5) {
			activeIndex = -1;
			appName = null;
			requestRepaint(true);
			return;
		}
		if (fontInfo[activeIndex][0] == 1 && getImage(readSecondWidth(fontInfo[activeIndex]), 0) != null
				&& getImage(readFirstWidth(fontInfo[activeIndex]), 0) != null) {
			short[] ranges = glyphRanges[fontInfo[activeIndex][13 /* charset */]];
			StringBuffer buffer = new StringBuffer();
			for (int range = 0; range < ranges[24 /* range count */]; range++) {
				for (int character = ranges[range * 3 + 0]; character <= ranges[range * 3 + 1]; character++) {
					int glyph;
					if ((glyph = getGlyphValue(activeIndex, (char) character)) != -1 && glyph != -2) {
						buffer.append((char) character);
					}
				}
			}
			appName = buffer.toString();
			return;
		}
		// Fonts that are not bitmap fonts, or whose frame images are not loaded, are skipped by
		// recursing. This happens at most five times before the index wraps.
		buildCharSet();
	}

	public static final void drawHelp(Graphics gc, int width, int height) {
		if (appName != null) {
			setColor(gc, 6710886);
			fillRectIfValid(gc, 0, 0, width, height);
			int textHeight = (getFontHeight(activeIndex) + 0) * 20;
			// Each health step scrolls the text up by 160 >> 1 = 80 pixels. The text area is 20
			// line heights tall.
			drawWrapped(gc, 0, -health * 160 >> 1, width, textHeight, appName, activeIndex, activeIndex, 6);
		}
	}

	public static final int getInputState() {
		return fetchInputState();
	}

	public static final boolean isHeld(int key) {
		if (key >= -127 && key <= 127) {
			// Codes -127..127 map through & 0xff onto 256 bits: -1 becomes 255, which is byte 31,
			// bit 7.
			if ((outputBuffer[(key & 0xff) >> 3] & 1 << (key & 7)) != 0) {
				return true;
			}
			return false;
		}
		return false;
	}

	public static final boolean isPressed(int key) {
		// Here key is a game action number used as a bit index into the held-action mask.
		if ((heldActions & 1L << key) > 0L) {
			return true;
		}
		return false;
	}

	public static final void clearHeld() {
		heldActions = 0L;
	}

	public static final void clearHeldBits() {
		int i = 32;
		while (--i >= 0) {
			outputBuffer[i] = 0;
		}
	}

	public static final int getPressTime() {
		return pressTime;
	}

	public static final int getReleaseTime() {
		return releaseTime;
	}

	public static final void resetTimes() {
		pressTime = 0;
		releaseTime = 0;
	}

	public static final int getKeyDelta(int time, int interval) {
		int now = getTimeTicks();
		int pressed = getPressTime();
		int released = getReleaseTime();
		// The press time is negated when it is the caller's time and the key was either released
		// since or pressed less than interval ticks ago.
		if (time == pressed && (pressed < released || now - pressed < interval)) {
			return -pressed;
		}
		return pressed;
	}

	public static final void clearPressed() {
		heldActions &= ~releasedActions;
		releasedActions = 0L;
		pressedActions = 0L;
		int i = 32;
		while (--i >= 0) {
			outputBuffer[i] &= ~releasedKeys[i];
			releasedKeys[i] = 0;
			pressedKeys[i] = 0;
		}
	}

	public static final void onKeyPressed(int keyCode) {
		synchronized (lock) {
			if (keyCode == 0) {
				return;
			}

			pressTime = getTimeTicks();

			if (keyCode >= -127 && keyCode <= 127) {
				int index = (keyCode & 0xff) >> 3;
				int bit = keyCode & 7;
				pressedKeys[index] |= 1 << bit;
				outputBuffer[index] |= 1 << bit;
				/* clear released state */
				releasedKeys[index] &= ~(1 << bit);
			}
			// Keys consumed here still set their key bit, but not an action bit.
			if (handleKey(keyCode)) {
				return;
			}
			int action;
			// Device FIRE (8) is dropped, and soft keys take action 8 instead.
			if ((action = getGameAction2(keyCode)) == 8) {
				action = 0;
			}
			if (isSoftKey(keyCode)) {
				action = 8;
			}
			if (action != 0) {
				pressedActions |= 1L << action;
				heldActions |= 1L << action;
				releasedActions &= ~(1L << action);
			}
			handleKeyChar(keyCode);
			if (firePendingKey()) {
				return;
			}
			if (action != 0 && handleKeyCode(action)) {
				return;
			}
			fireKey(67);
			return;
		}
	}

	public static final void onKeyReleased(int keyCode) {
		synchronized (lock) {
			if (keyCode == 0) {
				return;
			}

			releaseTime = getTimeTicks();

			int i = 32;
			while (--i >= 0) {
				// Any release marks every key and every action as released. The next clearPressed
				// therefore clears all held state, not just this key.
				releasedKeys[i] = -1;
			}

			releasedActions |= 0xffffffffffffffffL;
			return;
		}
	}

	public static final int getGameAction2(int keyCode) {
		if (keyCode == 0) {
			return 8;
		}
		// Codes -6 and -7 never map to a game action.
		if (keyCode == -6) {
			return 0;
		}
		if (keyCode == -7) {
			return 0;
		}
		return ((Canvas) screen).getGameAction(keyCode);
	}

	/* debug key sequences: '*' resets, digits build a code, '#' runs it */
	private static final void handleKeyChar(int keyCode) {
		if (keyCode == '*') {
			sequence = 0;
			return;
		}

		if (keyCode == '#') {
			handleCheatKey(sequence);

			if (sequence == 2168) {
				toggleBuffer();
			} else if (sequence == 1927 && getCurrentLanguage() != null) {
				runStringCheck();
			} else if (sequence == 872) {
				buildCharSet();
			} else if (sequence == 13954) {
				health++;
			} else if (sequence == 13960) {
				health--;
			}

			// After '#' the value is -1, and -1 << 4 = -16 stays negative, so no positive code can
			// match until '*' resets the sequence to 0.
			sequence = -1;
			return;
		}
		if (keyCode >= '0' && keyCode <= '9') {
			// Each digit is packed as one hex nibble, so keys 1 then 2 give 0x12 = 18. Past eight
			// digits the oldest nibble is shifted out.
			sequence <<= 4;
			sequence |= keyCode - '0';
		}
	}
}
